// Stand-in for StyleableToast (the library is not served): a Toast whose text sits on a rounded
// background. The style resource gives the colours through android:colorBackground and
// android:textColor (dark grey and white when it sets neither).
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.StyleRes;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {

    /** Sorted by attribute id, as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.colorBackground, android.R.attr.textColor};

    private final Toast toast;

    private StyleableToast(Toast toast) {
        this.toast = toast;
    }

    public static StyleableToast makeText(Context context, String text, int duration, @StyleRes int style) {
        TypedArray a = context.obtainStyledAttributes(style, ATTRS);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(a.getColor(0, 0xFF323232));
        background.setCornerRadius(24 * density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(a.getColor(1, Color.WHITE));
        view.setBackground(background);
        view.setPadding(Math.round(16 * density), Math.round(10 * density),
                Math.round(16 * density), Math.round(10 * density));
        a.recycle();
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        return new StyleableToast(toast);
    }

    public void show() {
        toast.show();
    }
}
