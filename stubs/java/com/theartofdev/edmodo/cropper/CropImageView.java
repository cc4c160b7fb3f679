// Stand-in for the edmodo Android Image Cropper's CropImageView (the library is not served). The
// crop view itself is the SimpleCropView stand-in's; this adds the cropper's guideline modes and
// initial frame padding, which CropImageActivity sets from CropImage.activity(...).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;

public class CropImageView extends com.isseiaoki.simplecropview.CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGuidelines(Guidelines guidelines) {
        guides = guidelines == Guidelines.ON ? GUIDES_ON
                : guidelines == Guidelines.ON_TOUCH ? GUIDES_ON_TOUCH : GUIDES_OFF;
        invalidate();
    }

    /** Takes effect for the next bitmap set. */
    public void setInitialCropWindowPaddingRatio(float ratio) {
        initialPadding = ratio;
    }
}
