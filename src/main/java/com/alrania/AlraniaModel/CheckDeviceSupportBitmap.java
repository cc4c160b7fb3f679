package com.alrania.AlraniaModel;

import android.graphics.Bitmap;

public class CheckDeviceSupportBitmap {
    /**
     * Always ARGB_8888, which uses four bytes per pixel. A 100x100 bitmap therefore takes 40,000
     * bytes.
     */
    public static Bitmap.Config  GetBitmapConfig() //  //call this argument bbasically decode bitmap supports all device type.
    {
        return Bitmap.Config.ARGB_8888;
    }
}
