/*
 * Keeps one Matrix as the image transform. fitImage resets it whenever the drawable or the view
 * size changes, the scale detector multiplies it around the pinch focus, and single-pointer moves
 * translate it. Every change is followed by applyMatrix, which corrects the translation and hands
 * the matrix to the view, so any new change must edit the matrix first and then call applyMatrix.
 */
package com.alrania.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.support.v7.widget.AppCompatImageView;

/**
 * Image view that the user zooms with two fingers and pans with one. The image starts fitted
 * inside the view; zoom and position live in the image matrix (getImageMatrix), never past the
 * image's edges.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * The upper zoom bound is relative to fitScale: the image can grow to four times its fitted
     * size.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * A scratch buffer filled by each Matrix.getValues call; its contents are only current right
     * after such a call.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    /**
     * The scale at which the whole image fits. It is the lower zoom bound and the base of the
     * upper one.
     */
    private float fitScale = 1f;
    private float lastX;
    private float lastY;
    /**
     * -1 means no pointer is followed, so ACTION_MOVE finds no valid index and does not pan.
     */
    private int activePointerId = -1;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Without MATRIX scale type the view would ignore the image matrix set in applyMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Clamps the step so the new scale stays within fitScale to fitScale*MAX_ZOOM. For
                // example, with fitScale 0.5 and scale 1.8 the step may be 0.28 to 1.11, so a
                // pinch factor of 1.3 becomes 1.11 and the scale lands at 2.0.
                float factor = Math.max(fitScale / scale, Math.min(detector.getScaleFactor(), fitScale * MAX_ZOOM / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new drawable is refitted, which drops any earlier zoom and pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit inside the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // matrix is still null when the superclass constructor calls the setImageDrawable override
        // before this class's fields are initialised. A zero view size or a drawable without an
        // intrinsic size can't give a fit scale.
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        // Takes the smaller ratio so both sides fit. A 1000x500 image in a 400x400 view gives
        // min(0.4, 0.8) = 0.4, which shows it at 400x200.
        fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        // setScale replaces the whole matrix, clearing any translation. applyMatrix then centres
        // the image, for example 100 down for the 400x200 case.
        matrix.setScale(fitScale, fitScale);
        applyMatrix();
    }

    private float currentScale() {
        // Every scaling step uses the same x and y factor, so the x entry stands for both.
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the image on screen: centred along an axis where it is smaller than the view, else
     * with no gap at either edge.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            matrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            // postTranslate adds the computed corrections, which are deltas from the current
            // translation, not target positions.
            matrix.postTranslate(
                    fixTranslation(values[Matrix.MTRANS_X], getWidth(), drawable.getIntrinsicWidth() * scale),
                    fixTranslation(values[Matrix.MTRANS_Y], getHeight(), drawable.getIntrinsicHeight() * scale));
        }
        setImageMatrix(matrix);
    }

    private static float fixTranslation(float translation, float viewSize, float contentSize) {
        // Content smaller than the view is centred. With view 400, content 200 and translation 30,
        // this returns 70, landing at 100.
        if (contentSize <= viewSize)
            return (viewSize - contentSize) / 2 - translation;
        // A positive translation of larger content would leave a gap at the left or top, so it is
        // pulled back to 0.
        if (translation > 0)
            return -translation;
        // With view 400, content 800 and translation -500, this returns 100, landing at -400 so
        // the right edge meets the view's edge.
        if (translation < viewSize - contentSize)
            return viewSize - contentSize - translation;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event before the pointer tracking below, so it can follow a
        // pinch across pointer downs and ups.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointerId);
                // No panning happens while a pinch is in progress; the pinch scales around its own
                // focus instead.
                if (index >= 0 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX(index) - lastX, event.getY(index) - lastY);
                    applyMatrix();
                }
                // The last position updates even during a pinch, so panning resumes from the
                // finger's current spot without a jump.
                if (index >= 0) {
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                    // If the followed pointer lifts, the pointer at index 1 is taken when index 0
                    // lifted, otherwise the one at index 0. lastX and lastY are reset to it so the
                    // next move doesn't jump.
                    int newIndex = event.getActionIndex() == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        // Consuming every event keeps the following move and up events arriving here.
        return true;
    }
}
