/*
 * Holds the settings for shrinking an image from a Uri and passes them, with the context, to
 * ImageUtil, which returns either a File or a scaled Bitmap. The defaults are a 612 by 816 bound,
 * JPEG at quality 80, ARGB_8888 pixels and a Compressor folder in the app cache directory.
 * getDefault shares one lazily created instance. The nested Builder changes fields on a single new
 * instance and returns it.
 */
package com.alrania.MainController.PersonalDetailsChat.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class Compressor {

    /**
     * Volatile so that a thread which sees a non-null INSTANCE outside the lock also sees the
     * constructor's writes.
     */
    private volatile static Compressor INSTANCE = null;

    private Context context;
    private float maxWidth = 612.0f;
    private float maxHeight = 816.0f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int quality = 80;
    /**
     * Set in the constructor from the context's cache directory, for example a path ending in
     * /Compressor.
     */
    private String destinationDirectoryPath;

    public Compressor(Context context) {
        this.context = context;
        destinationDirectoryPath = context.getCacheDir()
                .getPath() + File.separator + "Compressor";
    }

    public static Compressor getDefault(Context context) {
        // Only the first caller's context is used; later calls return that instance whatever
        // context they pass.
        if (INSTANCE == null) {
            synchronized (Compressor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Compressor(context);
                }
            }
        }
        return INSTANCE;
    }

    public File compressToFile(Uri imageUri) {
        // Only this path uses compressFormat, quality and the destination directory;
        // compressToBitmap ignores them.
        return ImageUtil.compressImage(context, imageUri, maxWidth, maxHeight, compressFormat, bitmapConfig, quality, destinationDirectoryPath);
    }

    public Bitmap compressToBitmap(Uri imageUri) {
        return ImageUtil.getScaledBitmap(context, imageUri, maxWidth, maxHeight, bitmapConfig);
    }

    public static class Builder {

        /**
         * Setters change this one object, and build returns it rather than a copy, so setter calls
         * on the Builder after build still change the compressor already returned.
         */
        private Compressor compressor;

        public Builder(Context context) {
            compressor = new Compressor(context);
        }

        public Builder setMaxWidth(float maxWidth) {
            compressor.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            compressor.maxHeight = maxHeight;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            compressor.compressFormat = compressFormat;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            compressor.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder setQuality(int quality) {
            compressor.quality = quality;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            compressor.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return compressor;
        }
    }
}
