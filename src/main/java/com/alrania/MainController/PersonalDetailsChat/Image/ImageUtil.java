package com.alrania.MainController.PersonalDetailsChat.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that decode an image from a URI, fit it inside a requested size, rotate it by its
 * EXIF orientation and write it to a file. The private constructor keeps the class from being
 * instantiated.
 */
class ImageUtil {

    private ImageUtil() {

    }

    /**
     * Calculate the inSampleSize value used to decode the image close to the
     * requested width and height.
     *
     * @param options the options.
     * @param reqWidth The requested width.
     * @param reqHeight The requested height.
     * @return The inSampleSize value.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only an image larger than the request on some side is subsampled. Otherwise inSampleSize
        // starts at 1. The smaller of the two rounded ratios is used, so neither side drops below
        // the request by more than rounding.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }

        // Increase the sample size until the decoded pixel count is no more
        // than twice the requested pixel count.
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // inSampleSize keeps growing until the subsampled pixel count is within twice the
        // requested count. Example: a 4000x3000 image with a 1000x750 request gives ratio 4. The
        // cap is 1,500,000, and 12,000,000 / 16 = 750,000, so the loop exits at 4.
        do {
            // The count is taken from the original size each pass. The decoder skips pixels on
            // both axes, so it is divided by inSampleSize squared.
            final float totalPixels = width * height;

            if ((totalPixels / (float)(inSampleSize * inSampleSize)) <= totalReqPixelsCap) {
                break;
            }

            inSampleSize++;

        } while (true);

        return inSampleSize;
    }

    /**
     * @param context A context.
     * @param imageUri Uri of the image.
     * @param reqWidth The requested width of the resulting bitmap.
     * @param reqHeight The requested height of the resulting bitmap.
     * @param bitmapConfig Bitmap config to be used.
     *
     * @return Bitmap resized to the requested sizes.
     */
    static Bitmap getScaledBitmap(
            final Context context,
            final Uri imageUri,
            final float reqWidth,
            final float reqHeight,
            final Bitmap.Config bitmapConfig) {

        // Two decode passes: bounds only, then pixels at a reduced sample size. The result is
        // drawn into a bitmap that fits inside reqWidth x reqHeight with the aspect ratio kept,
        // then rotated per EXIF. It stays null if allocating the target bitmap runs out of memory.
        Bitmap scaledBitmap = null;

        final String imageFilePath = FileUtil.getRealPathFromURI(context, imageUri);

        // Read the dimensions of the image file without loading the actual
        // image data.
        final BitmapFactory.Options bitmapfactoryOptions = new BitmapFactory.Options();
        bitmapfactoryOptions.inJustDecodeBounds = true;

        // Set bitmapfactoryOptions.inJustDecodeBounds to true so decoding will return null
        // for scaledBitmap, but the out* parameters will still be set
        // with the image size data.
        Bitmap scaledBitmapRef = BitmapFactory.decodeFile(imageFilePath, bitmapfactoryOptions);

        // Most of the time this will be null since we're not really
        // creating a bitmap but we're just getting the dimensions
        // of the image.
        if (scaledBitmapRef == null) {
            // With inJustDecodeBounds set, decodeFile returns null even on success, so this stream
            // pass runs every time and fills the same options again.
            try {
                final InputStream inputStream = new FileInputStream(imageFilePath);
                BitmapFactory.decodeStream(inputStream, null, bitmapfactoryOptions);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }  catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Read the dimensions of the image. First try to get the dimensions
        // of the image from the bitmapfactoryOptions. If that does not
        // work then get the dimensions here.
        int imageHeight = bitmapfactoryOptions.outHeight;
        int imageWidth = bitmapfactoryOptions.outWidth;

        // Just in case, get the bitmap here.
        if (imageWidth < 0 || imageHeight < 0) {
            Bitmap fullBitmap = BitmapFactory.decodeFile(imageFilePath);
            if (fullBitmap == null) {
                return null;
            }
            imageWidth = fullBitmap.getWidth();
            imageHeight = fullBitmap.getHeight();
        }

        final float imageRatio = imageWidth / (float) imageHeight;
        final float reqRatio = reqWidth / (float) reqHeight;

        int scaledWidth = imageWidth;
        int scaledHeight = imageHeight;

        // image loaded is larger than our target width/height.
        if (imageHeight > reqHeight || imageWidth > reqWidth ) {
            // Fit inside the request along whichever side is relatively longer. Example: a
            // 3000x4000 image (ratio 0.75) and an 800x600 request (ratio 1.33) take this branch.
            // The multiplier is 600 / 4000 = 0.15, giving 450x600.
            if (imageRatio < reqRatio) {

                final float sizeMultiplier = reqHeight / (float) imageHeight;

                scaledWidth = (int)((float)imageWidth * sizeMultiplier);
                scaledHeight =  (int)reqHeight;

            } else if (imageRatio > reqRatio) {

                final float sizeMultiplier = reqWidth / (float)imageWidth;

                scaledHeight = (int)((float)imageHeight * sizeMultiplier);
                scaledWidth = (int)reqWidth;

            } else {

                scaledHeight = (int)reqHeight;
                scaledWidth = (int)reqWidth;

            }
        }

        // Calculate inSampleSize
        bitmapfactoryOptions.inSampleSize = calculateInSampleSize(
                bitmapfactoryOptions, scaledWidth, scaledHeight);

        // Second pass decodes real pixels. The decoder rounds inSampleSize down to a power of two,
        // so a computed 7 decodes at 4. inTempStorage gives it a 16 KB scratch buffer.
        bitmapfactoryOptions.inJustDecodeBounds = false;
        bitmapfactoryOptions.inPurgeable = true;
        bitmapfactoryOptions.inInputShareable = true;
        bitmapfactoryOptions.inTempStorage = new byte[1024 * 16];

        // An OutOfMemoryError here makes the method return null.
        try {
            // Load the bitmap from file.
            scaledBitmapRef = BitmapFactory.decodeFile(imageFilePath, bitmapfactoryOptions);

            if (scaledBitmapRef == null) {
                try {
                    final InputStream inputStream = new FileInputStream(imageFilePath);
                    try {
                        scaledBitmapRef = BitmapFactory.decodeStream(inputStream, null, bitmapfactoryOptions);
                    } finally {
                        inputStream.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }  catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (scaledBitmapRef == null) {
            return null;
        }

        // Draw the decoded bitmap, scaled, into a new bitmap of the target size.
        try {
            // The output bitmap has exactly the fitted size. The decoded bitmap is usually larger
            // because subsampling is coarse.
            scaledBitmap = Bitmap.createBitmap(scaledWidth,
                    scaledHeight,
                    bitmapConfig);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

        // After a full decode, outWidth/outHeight hold the subsampled size, not the file's size.
        // Example: 3000x4000 at sample 4 decodes to 750x1000, so both ratios are 450 / 750 = 0.6.
        final float ratioX = scaledWidth / (float) bitmapfactoryOptions.outWidth;
        final float ratioY = scaledHeight / (float) bitmapfactoryOptions.outHeight;

        final Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0f, 0f);

        final Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the downscale instead of sampling nearest pixels.
        canvas.drawBitmap(scaledBitmapRef, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            // EXIF orientation 6, 3 and 8 map to 90, 180 and 270 degree rotations. Every other
            // value, including the default 0 when the tag is absent, leaves the identity matrix
            // and yields an unrotated copy.
            ExifInterface exif = new ExifInterface(imageFilePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
            }
            else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // For 90 and 270 degrees the returned bitmap has width and height swapped relative to
            // scaledWidth x scaledHeight.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }

    /**
     * Scale the image and write it compressed to a file.
     * @param context A context.
     * @param imageUri Uri of the image.
     * @param reqWidth The requested width of the resulting bitmap.
     * @param reqHeight The requested height of the resulting bitmap.
     * @param compressFormat Compress format of the resulting bitmap.
     * @param bitmapConfig Bitmap config to be used.
     * @param compressionModel Quality hint passed to Bitmap.compress.
     * @param filePath Absolute path of the folder where the resulting file should be stored.
     *
     * @return The scaled bitmap as a file.
     */
    static File compressImage(
            final Context context,
            final Uri imageUri,
            final float reqWidth,
            final float reqHeight,
            final Bitmap.CompressFormat compressFormat,
            final Bitmap.Config bitmapConfig,
            final int compressionModel,
            final String filePath) {

        // The output is named after the source file with the lowercase format name as extension,
        // e.g. JPEG gives ".jpeg". An existing file of that name is overwritten.
        final String compressedPath = ImageUtil.generateFilePath(
                context, filePath, imageUri, compressFormat.name().toLowerCase());

        FileOutputStream fileOutputStream = null;

        try {
            // The stream is opened before decoding, so the target file is created or truncated
            // even if scaling later fails.
            fileOutputStream = new FileOutputStream(compressedPath);
            final Bitmap scaledBitmap = ImageUtil.getScaledBitmap(
                    context, imageUri, reqWidth, reqHeight, bitmapConfig);

            // Quality runs 0-100. Bitmap.compress ignores it for PNG.
            scaledBitmap.compress(compressFormat, compressionModel, fileOutputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) { /* ignore */ }
            }
        }

        // The File is returned for the path whether or not anything was written to it.
        return new File(compressedPath);
    }

    /**
     * Create the file path for the new image file. The folder at outputFilePath is
     * created if it does not exist.
     *
     * @param context The context to use in order to query for the file name.
     * @param outputFilePath The path the of folder to store the new file.
     * @param imageUri The file uri.
     * @param compressFormat The desired format of the new file.
     *
     * @return The absolute path of the file.
     */
    private static String generateFilePath(
            final Context context,
            final String outputFilePath,
            final Uri imageUri,
            final String compressFormat) {

        final File file = new File(outputFilePath);

        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }

        return file.getAbsolutePath() + File.separator +
                FileUtil.splitFileName(FileUtil.getFileName(context, imageUri))[0] +
                "." + compressFormat;
    }
}
