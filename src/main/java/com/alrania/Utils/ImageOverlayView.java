/*
 * Inflates the overlay layout into itself and forwards clicks on its close button to the listener
 * last passed to setListener. If no listener has been set, the click does nothing.
 */
package com.alrania.Utils;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alrania.R;

/**
 * Drawn over the full-screen image viewer: a close button that tells the listener.
 */
public class ImageOverlayView extends FrameLayout {

    public interface ImageOverlayVieListener {
        void onCloseButtonClicked();
    }

    private ImageOverlayVieListener listener;

    public ImageOverlayView(Context context) {
        super(context);
        inflate(context, R.layout.view_image_overlay, this);
        findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCloseButtonClicked();
            }
        });
    }

    /**
     * This replaces any earlier listener, and passing null stops the forwarding.
     */
    public void setListener(ImageOverlayVieListener listener) {
        this.listener = listener;
    }
}
