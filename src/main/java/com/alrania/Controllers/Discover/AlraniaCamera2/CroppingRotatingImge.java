/*
 * Activity that loads the image file held in Session, pads it to a white square and shows it in a
 * CropImageView for rotating and cropping. The crop button switches between the editable view and
 * a preview of the cropped bitmap in iv, and the rotate buttons act only while the editable view
 * is showing. Save writes the cropped bitmap to a JPEG on external storage, compresses it, stores
 * the resulting File back in Session and finishes with result code 8; back finishes with result
 * code 0.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.AlraniaBase.Base;
import com.alrania.GlideApp;
import com.alrania.R;
import com.isseiaoki.simplecropview.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;

public class CroppingRotatingImge extends Base {
    private CropImageView mCropView;
    TextView tv1,crop,save;
    /**
     * The decoded source image, replaced by its padded square version when its sides differ.
     */
    Bitmap bm;
    ImageView iv,rotateRight,rotateLeft;
    String url;
    private Session mSession = Session.getInstance();

    /**
     * Always writes to the same saved_images/Image-Alrania.jpg on external storage, replacing any
     * earlier file. The JPEG is written at quality 100, and Compressor then shrinks it.
     */
    private File saveImage(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        String storeFileName = "Image-Alrania.jpg";
        File file = new File(myDir, storeFileName);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e)
        {
            // A failed write is only printed; compression is still attempted on the file, and if
            // that fails the possibly incomplete file is returned.
            e.printStackTrace();
        }
        // fall back to the uncompressed file if compression fails
        try {
            File compressedFile = new Compressor(this).compressToFile(file);
            return compressedFile;
        }catch (Exception e)
        {

            return file;
        }
    }

    /**
     * The side is the larger dimension and the source is centred on white; for example, 400x300
     * becomes 400x400 drawn at (0, 50). Integer division puts any odd leftover pixel on the bottom
     * or right, so 401x300 is drawn at y = 50, leaving 51 white rows below.
     */
    private Bitmap createSquaredBitmap(Bitmap srcBmp) {
        int dim = Math.max(srcBmp.getWidth(), srcBmp.getHeight());
        Bitmap dstBmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dstBmp);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(srcBmp, (dim - srcBmp.getWidth()) / 2, (dim - srcBmp.getHeight()) / 2, null);

        return dstBmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflation throws, a background thread retries setContentView on the UI thread after 5
        // seconds.
        try {
            setContentView(R.layout.activity_crop_and_rotate);
        }
        catch (OutOfMemoryError | Exception e)
        {
            e.printStackTrace();
            // retry inflating the layout after a short delay
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setContentView(R.layout.activity_crop_and_rotate);
                        }
                    });
                }
            }).start();


        }
        iv = findViewById(R.id.iv);
        rotateRight = (ImageView) findViewById(R.id.rotateRight);
        rotateLeft = (ImageView) findViewById(R.id.rotateLeft);
        // Session must already hold the file to edit before this activity starts.
        url = mSession.getFileToUpload().getPath();
        mCropView = (CropImageView) findViewById(R.id.cropImageView);
        bm = BitmapFactory.decodeFile(mSession.getFileToUpload().getAbsolutePath());
        // finish() does not return from onCreate, so the later steps still run, and the null check
        // below keeps createSquaredBitmap from receiving null.
        if (bm == null) {
            finish();
        }

        if (bm != null) {
            if (bm.getWidth() != bm.getHeight()) {
                bm = createSquaredBitmap(bm);
            }
        }
        try {
            mCropView.setImageBitmap(bm);

        }catch (Exception e)
        {
            finish();
        }
        // Memory and disk caching are off so Glide shows this bitmap rather than a cached earlier
        // one; any failure here is ignored.
        try {
            if (iv == null)
                iv = findViewById(R.id.iv);
            GlideApp.with(this)
                    .asBitmap()
                    .load(bm)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv);
        } catch (Exception e) {
        }
        save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving runs synchronously on the UI thread, so the dialog is shown and dismissed
                // within the same click.
                final Dialog dialog = new Dialog(CroppingRotatingImge.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.loading_dialog);
                dialog.setCancelable(false);
                dialog.show();
                // The caller reads the result from Session after receiving result code 8, since
                // the saved file replaces the original there.
                mSession.setFileToUpload(saveImage(mCropView.getCroppedBitmap()));
                dialog.dismiss();
                CroppingRotatingImge.this.setResult(8);
                finish();
            }
        });
        crop = findViewById(R.id.crop);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCropView.getVisibility() == View.VISIBLE){
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    String storageDirectory = Environment.getExternalStorageDirectory().toString();
                    File AlraniaCameraImage = new File(storageDirectory, "AlraniaCameraImage.jpg");
                    cropIntent.setDataAndType(Uri.fromFile(AlraniaCameraImage), "image/*");
                    cropIntent.putExtra("crop", "true");
                    // indicate aspect of desired crop
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                    // indicate output X and Y
                    cropIntent.putExtra("outputX", 512);
                    cropIntent.putExtra("outputY", 512);
                    cropIntent.putExtra("scale", true);
                    cropIntent.putExtra("scaleUpIfNeeded",true);

                    // retrieve data on return
                    cropIntent.putExtra("return-data", true);
                    // This local bm shadows the field, so the field keeps the uncropped square
                    // image.
                    Bitmap bm = mCropView.getCroppedBitmap();
                    iv.setImageBitmap(bm);
                    iv.setVisibility(View.VISIBLE);
                    mCropView.setVisibility(View.GONE);

                }
                else {
                    iv.setVisibility(View.GONE);
                    mCropView.setVisibility(View.VISIBLE);
                }
            }
        });

        rotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCropView.getVisibility() == View.VISIBLE)
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
            }
        });

        rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCropView.getVisibility() == View.VISIBLE)
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Result code 0 tells the caller that no new file was stored.
        CroppingRotatingImge.this.setResult(0);
        finish();
    }
}
