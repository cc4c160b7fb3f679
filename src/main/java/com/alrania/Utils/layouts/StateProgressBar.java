package com.alrania.Utils.layouts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The My Style step bar (Pick, Style, Shop): the same view as the questionnaire's step bar.
 */
public class StateProgressBar extends com.kofigyan.stateprogressbar.StateProgressBar {

    public StateProgressBar(Context context) {
        super(context);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
