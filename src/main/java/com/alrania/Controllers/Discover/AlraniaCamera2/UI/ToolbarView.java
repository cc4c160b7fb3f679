package com.alrania.Controllers.Discover.AlraniaCamera2.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrania.R;

/**
 * Top bar with a back control and a Next control, each reported to its listener. Next starts
 * shown unless the layout sets app:nextVisible="false". hideNext/showNext switch Next between
 * its Done look on a last step (still tapped to finish) and its Next look; hideNextButton and
 * showNextButton hide and show it.
 */
public class ToolbarView extends LinearLayout {

    public interface OnClickBackListener {
        void onClickBack();
    }

    public interface OnClickNextListener {
        void onClickNext();
    }

    private final TextView mNext;
    private OnClickBackListener mOnClickBackListener;
    private OnClickNextListener mOnClickNextListener;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.camera_toolbar_view, this, true);
        mNext = findViewById(R.id.toolbarNext);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToolbarView);
        mNext.setVisibility(a.getBoolean(R.styleable.ToolbarView_nextVisible, true) ? VISIBLE : GONE);
        a.recycle();
        findViewById(R.id.toolbarBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickBackListener != null) {
                    mOnClickBackListener.onClickBack();
                }
            }
        });
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickNextListener != null) {
                    mOnClickNextListener.onClickNext();
                }
            }
        });
    }

    public ToolbarView setOnClickBackMenuListener(OnClickBackListener listener) {
        mOnClickBackListener = listener;
        return this;
    }

    public ToolbarView setOnClickNextListener(OnClickNextListener listener) {
        mOnClickNextListener = listener;
        return this;
    }

    public void showNext() {
        mNext.setText(R.string.camera_next);
        mNext.setVisibility(VISIBLE);
    }

    public void hideNext() {
        mNext.setText(R.string.profile_done);
    }

    public void showNextButton() {
        mNext.setVisibility(VISIBLE);
    }

    public void hideNextButton() {
        mNext.setVisibility(GONE);
    }
}
