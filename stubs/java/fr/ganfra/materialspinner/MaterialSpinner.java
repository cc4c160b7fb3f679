// Stand-in for MaterialSpinner (the library is not served): an AppCompatSpinner that lists,
// selects and reports its items as the framework's does. Its floating label is the android:hint
// text, drawn small above the selection once showFloatingLabel() is called.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class MaterialSpinner extends AppCompatSpinner {

    private static final int[] ATTRS = {android.R.attr.hint};

    private final CharSequence label;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean labelShown;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        label = a.getText(0);
        a.recycle();
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        labelPaint.setColor(0xFF757575);
        if (label != null) {
            setPadding(getPaddingLeft(), getPaddingTop() + Math.round(labelPaint.getFontSpacing()),
                    getPaddingRight(), getPaddingBottom());
        }
        setWillNotDraw(false);
    }

    public void showFloatingLabel() {
        labelShown = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labelShown && label != null) {
            canvas.drawText(label.toString(), getPaddingLeft(), -labelPaint.ascent(), labelPaint);
        }
    }
}
