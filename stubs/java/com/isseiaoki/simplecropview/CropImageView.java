// Stand-in for SimpleCropView's CropImageView (the library is not served): an ImageView that shows
// a bitmap with a crop frame the user drags by its inside (move) or its edges and corners
// (resize), rotates the bitmap, and returns the framed part. The edmodo cropper stand-in's
// CropImageView extends it.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }
    }

    protected static final int GUIDES_OFF = 0;
    protected static final int GUIDES_ON_TOUCH = 1;
    protected static final int GUIDES_ON = 2;

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    /** When the 3x3 guide lines show: GUIDES_OFF, GUIDES_ON_TOUCH or GUIDES_ON. */
    protected int guides = GUIDES_ON;
    /** Share of the width and height left outside the frame on each side when a bitmap is set. */
    protected float initialPadding = 0f;

    private Bitmap bitmap;
    /** The frame, in bitmap pixels. */
    private final RectF crop = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int handle;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        if (bm != null) {
            crop.set(bm.getWidth() * initialPadding, bm.getHeight() * initialPadding,
                    bm.getWidth() * (1 - initialPadding), bm.getHeight() * (1 - initialPadding));
        }
        invalidate();
    }

    /** Turns the bitmap; the frame goes back to its initial place. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.value);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The framed part of the (rotated) bitmap, or null when no bitmap is set. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(crop.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(crop.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** Maps bitmap pixels to this view's coordinates. */
    private Matrix bitmapToView() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        matrix.setScale((float) drawable.getIntrinsicWidth() / bitmap.getWidth(),
                (float) drawable.getIntrinsicHeight() / bitmap.getHeight());
        matrix.postConcat(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getDrawable() == null) {
            return;
        }
        Matrix matrix = bitmapToView();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF();
        matrix.mapRect(image);
        matrix.mapRect(frame, crop);
        canvas.drawRect(image.left, image.top, image.right, frame.top, dimPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
        if (guides == GUIDES_ON || (guides == GUIDES_ON_TOUCH && handle != 0)) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, guidePaint);
                canvas.drawLine(frame.left, y, frame.right, y, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getDrawable() == null || !isEnabled()) {
            return false;
        }
        Matrix matrix = bitmapToView();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float x = point[0], y = point[1];
        float slop = 24 * getResources().getDisplayMetrics().density / matrix.mapRadius(1f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = 0;
                if (x > crop.left - slop && x < crop.right + slop && y > crop.top - slop && y < crop.bottom + slop) {
                    if (Math.abs(x - crop.left) < slop) {
                        handle |= LEFT;
                    } else if (Math.abs(x - crop.right) < slop) {
                        handle |= RIGHT;
                    }
                    if (Math.abs(y - crop.top) < slop) {
                        handle |= TOP;
                    } else if (Math.abs(y - crop.bottom) < slop) {
                        handle |= BOTTOM;
                    }
                    if (handle == 0) {
                        handle = MOVE;
                    }
                }
                if (handle == 0) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveFrame(x - lastX, y - lastY, slop);
                break;
            default:
                handle = 0;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void moveFrame(float dx, float dy, float slop) {
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        float min = Math.min(slop, Math.min(width, height) / 4);
        if (handle == MOVE) {
            crop.offset(clamp(dx, -crop.left, width - crop.right), clamp(dy, -crop.top, height - crop.bottom));
            return;
        }
        if ((handle & LEFT) != 0) {
            crop.left = clamp(crop.left + dx, 0, crop.right - min);
        }
        if ((handle & RIGHT) != 0) {
            crop.right = clamp(crop.right + dx, crop.left + min, width);
        }
        if ((handle & TOP) != 0) {
            crop.top = clamp(crop.top + dy, 0, crop.bottom - min);
        }
        if ((handle & BOTTOM) != 0) {
            crop.bottom = clamp(crop.bottom + dy, crop.top + min, height);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
