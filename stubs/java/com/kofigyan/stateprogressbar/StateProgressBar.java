// Stand-in for StateProgressBar (the library is not served): draws one numbered circle per state,
// joined by lines, with each state's description below. States up to the current one are filled
// in blue, the current one is ringed, later ones are grey. The current state comes from
// setCurrentStateNumber or the layout attribute spb_currentStateNumber (one, two, three).
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alrania.R;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int DONE_COLOR = 0xFF1E88E5;
    private static final int PENDING_COLOR = 0xFFBDBDBD;
    private static final int TEXT_COLOR = 0xFF424242;

    private String[] descriptions = new String[0];
    private int currentState = 1;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateProgressBar);
            currentState = a.getInt(R.styleable.StateProgressBar_spb_currentStateNumber, currentState);
            a.recycle();
        }
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStateDescriptionData(String[] descriptions) {
        this.descriptions = descriptions != null ? descriptions : new String[0];
        requestLayout();
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber stateNumber) {
        currentState = stateNumber.getValue();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(64 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = Math.max(descriptions.length, currentState);
        float radius = 14 * density;
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float cy = getPaddingTop() + 4 * density + radius;
        paint.setStrokeWidth(3 * density);
        for (int i = 0; i < count; i++) {
            int state = i + 1;
            float cx = getPaddingLeft() + cellWidth * (i + 0.5f);
            int color = state <= currentState ? DONE_COLOR : PENDING_COLOR;
            if (i > 0) {
                paint.setColor(color);
                canvas.drawLine(cx - cellWidth + radius, cy, cx - radius, cy, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, radius, paint);
            if (state == currentState) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, radius + 4 * density, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(state <= currentState ? 0xFFFFFFFF : TEXT_COLOR);
            paint.setTextSize(14 * density);
            canvas.drawText(String.valueOf(state), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
            if (i < descriptions.length) {
                paint.setColor(TEXT_COLOR);
                paint.setTextSize(12 * density);
                canvas.drawText(descriptions[i], cx, cy + radius + 20 * density, paint);
            }
        }
    }
}
