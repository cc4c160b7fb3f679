package com.alrania.Controllers.Profile.SettingsController.PersonalDetails.Ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard shows or hides. With a resizing
 * window, the keyboard shrinks the layout's height and hiding it gives the height back; Back while
 * the keyboard is up also counts as hiding it.
 */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {
    private boolean isKeyboardShown;
    private SoftKeyboardVisibilityChangeListener listener;

    public SoftKeyboardHandledLinearLayout(Context context) {
        super(context);
    }

    public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            setKeyboardShown(false);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout and a change of width (rotation) say nothing about the keyboard
        if (oldh == 0 || w != oldw) {
            return;
        }
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        if (oldh - h > threshold) {
            setKeyboardShown(true);
        } else if (h - oldh > threshold) {
            setKeyboardShown(false);
        }
    }

    private void setKeyboardShown(boolean shown) {
        if (shown == isKeyboardShown) {
            return;
        }
        isKeyboardShown = shown;
        if (listener != null) {
            if (shown) {
                listener.onSoftKeyboardShow();
            } else {
                listener.onSoftKeyboardHide();
            }
        }
    }

    public interface SoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardShow();

        void onSoftKeyboardHide();
    }
}
