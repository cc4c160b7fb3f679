package com.alrania.Utils;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/**
 * The text input layout of the app's forms; its rounded border comes from the layout's
 * background.
 */
public class RoundedBorderedTextInputLayout extends TextInputLayout {

    public RoundedBorderedTextInputLayout(Context context) {
        super(context);
    }

    public RoundedBorderedTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedBorderedTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
