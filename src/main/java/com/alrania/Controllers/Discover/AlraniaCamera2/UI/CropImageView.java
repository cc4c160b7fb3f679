/*
 * Crops the bitmap shown in this zoomable image view to the part currently visible, using the
 * view's image matrix to map view pixels back to bitmap pixels.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.alrania.Utils.TouchImageView;

public class CropImageView extends TouchImageView {
    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null when the view holds no bitmap drawable.
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            //don't do anything without a proper drawable
            return null;
        } else {
            float xOffset = 0f;
            float yOffset = 0f;
            float[] matrix = new float[9];
            getImageMatrix().getValues(matrix);
            float scaleX = matrix[Matrix.MSCALE_X];
            float scaleY = matrix[Matrix.MSCALE_Y];
            float transX = matrix[Matrix.MTRANS_X];
            float transY = matrix[Matrix.MTRANS_Y];

            // A negative translation means the image is shifted left or up past the view edge by
            // that many view pixels; a positive one means the image starts inside the view, so the
            // crop starts at the bitmap's edge.
            if (transX < 0) {
                xOffset = Math.abs(transX);
            }
            if (transY < 0) {
                yOffset = Math.abs(transY);
            }

            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            float initialXOffset = xOffset;
            float initialYOffset = yOffset;
            // Dividing by the scale turns view pixels into bitmap pixels; for example, scale 2,
            // transX -100 and view width 400 give an x of 50 and a width of 200.
            float xOffSetFromScale = initialXOffset / scaleX;
            float yOffSetFromScale = initialYOffset / scaleY;
            float xWidthFromScale = getWidth() / scaleX;
            float yHeightFromScale = getHeight() / scaleY;

            //calculate width and height but we don't want to go outside of the image bounds
            float widthForBitmap = Math.min(xWidthFromScale, bitmap.getWidth() - xOffSetFromScale);
            // Clamping to what remains of the bitmap keeps the rectangle inside it; with a
            // 220-pixel-wide bitmap, the width above becomes 220 - 50 = 170.
            float heightForBitmap = Math.min(yHeightFromScale, bitmap.getHeight() - yOffSetFromScale);
            // The float values are truncated to whole pixels here.
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,
                    (int) xOffSetFromScale,  //initial x
                    (int) yOffSetFromScale,  //initial y
                    (int) widthForBitmap,    //width
                    (int) heightForBitmap    //height
            );
            return croppedBitmap;
        }
    }

}
