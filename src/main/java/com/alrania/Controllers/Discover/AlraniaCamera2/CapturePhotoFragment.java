/*
 * A camera page built on android.hardware.Camera. updateCamera is the one gate, called on resume,
 * on visibility changes, on back stack changes and when the surface is created. It opens the
 * camera only when the page is resumed, visible, has no back stack entries, has the permission and
 * has a ready surface; otherwise it releases the camera. RxBusNext delivers Next to onNext, which
 * takes a picture. onPictureTaken then turns the picture upright, writes it to the cache, puts the
 * file in Session and calls openEditor on the host, which must implement
 * CapturePhotoFragmentListener.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.Controllers.Discover.AlraniaCamera2.cameraview.CapturePhotoFragmentListener;
import com.alrania.Controllers.Discover.AlraniaCamera2.cameraview.base.Constants;
import com.alrania.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera page of the picker. The camera is open only while this page is shown and nothing is
 * stacked over the picker; Next on the toolbar takes the picture, which goes to a file in the
 * Session before the host opens the editor. Without a camera or its permission it says so.
 */
public class CapturePhotoFragment extends Fragment implements SurfaceHolder.Callback,
        RxBusNext.Subscriber, FragmentManager.OnBackStackChangedListener, Camera.PictureCallback {

    /**
     * Request code for the permission dialog. The activity pauses while the dialog is open, and on
     * resume updateCamera checks the grant again.
     */
    private static final int REQUEST_CAMERA = 22;
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Upper width bounds that chooseSize uses for the picture and the preview.
     */
    private static final int MAX_PICTURE_WIDTH = 2048;
    private static final int MAX_PREVIEW_WIDTH = 1280;

    private SurfaceView mPreview;
    private TextView mMessage;
    private Camera mCamera;
    /**
     * Clockwise degrees that turn the saved picture upright, worked out in openCamera.
     */
    private int mPictureRotation;
    private boolean mSurfaceReady;
    /**
     * The fragment asks only once per instance. After a refusal it shows a message instead of
     * asking again.
     */
    private boolean mPermissionAsked;
    /**
     * Set while a picture is being taken, so a second Next does nothing until onPictureTaken or
     * releaseCamera clears it.
     */
    private boolean mTakingPicture;

    public static CapturePhotoFragment newInstance() {
        return new CapturePhotoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy.
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_capture_photo, container, false);
        mPreview = view.findViewById(R.id.cameraPreview);
        mMessage = view.findViewById(R.id.cameraMessage);
        mPreview.getHolder().addCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Next presses reach this page only while it is resumed.
        RxBusNext.getInstance().subscribe(this);
        updateCamera();
    }

    @Override
    public void onPause() {
        RxBusNext.getInstance().unsubscribe(this);
        // Releasing in onPause frees the camera for other apps and for the next open.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the fragment is attached. updateCamera tests isResumed first,
        // so it returns before getFragmentManager is used.
        updateCamera();
    }

    @Override
    public void onBackStackChanged() {
        updateCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview needs a surface, so opening waits for this flag.
        mSurfaceReady = true;
        updateCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        // The preview display is gone, so the camera is released with it.
        releaseCamera();
    }

    /**
     * Opens the camera when this page is in front, and releases it otherwise.
     */
    private void updateCamera() {
        // Any back stack entry means another screen is stacked over the picker.
        if (!isResumed() || !getUserVisibleHint() || getFragmentManager().getBackStackEntryCount() > 0) {
            releaseCamera();
            return;
        }
        if (Camera.getNumberOfCameras() == 0) {
            showMessage(R.string.camera_none);
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The second time through, a refusal shows a message instead of a new dialog.
            if (mPermissionAsked) {
                showMessage(R.string.camera_permission_refused);
            } else {
                mPermissionAsked = true;
                requestPermissions(CAMERA_PERMISSIONS, REQUEST_CAMERA);
            }
            return;
        }
        // If the surface is not ready yet, surfaceCreated calls back here later.
        if (mCamera == null && mSurfaceReady) {
            openCamera();
        }
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Falls back to camera 0 when there is no back-facing camera.
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        // Read again because, when no back camera was found, info still holds the last camera the
        // loop checked, not camera 0.
        Camera.getCameraInfo(cameraId, info);
        // getRotation returns 0 to 3, so ROTATION_90 (1) gives 90 degrees.
        int degrees = 90 * getActivity().getWindowManager().getDefaultDisplay().getRotation();
        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size picture = chooseSize(parameters.getSupportedPictureSizes(), MAX_PICTURE_WIDTH);
            Camera.Size preview = chooseSize(parameters.getSupportedPreviewSizes(), MAX_PREVIEW_WIDTH);
            parameters.setPictureSize(picture.width, picture.height);
            parameters.setPreviewSize(preview.width, preview.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // For a front camera with orientation 270 and degrees 0, the rotation is 270 and
                // the display orientation is (360 - 270) % 360 = 90, which accounts for the
                // mirrored preview.
                mPictureRotation = (info.orientation + degrees) % 360;
                mCamera.setDisplayOrientation((360 - mPictureRotation) % 360);
            } else {
                // For a back camera with orientation 90 and degrees 0, the rotation is (90 - 0 +
                // 360) % 360 = 90.
                mPictureRotation = (info.orientation - degrees + 360) % 360;
                mCamera.setDisplayOrientation(mPictureRotation);
            }
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
            mMessage.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            showMessage(R.string.camera_unavailable);
        }
    }

    /**
     * The widest size of the default aspect ratio that is at most maxWidth wide, else the first.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes, int maxWidth) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // With a limit of 2048 and sizes 4032x3024, 2048x1536 and 1600x1200, all of the
            // default ratio, 4032x3024 is too wide and 2048x1536 is chosen.
            if (Constants.DEFAULT_ASPECT_RATIO.matches(size.width, size.height) && size.width <= maxWidth
                    && (best == null || size.width > best.width)) {
                best = size;
            }
        }
        // If no size fits, the first listed size is used; an empty list throws here.
        return best != null ? best : sizes.get(0);
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared so that a picture interrupted by a release does not block the next one.
        mTakingPicture = false;
    }

    private void showMessage(int message) {
        // mMessage is null before onCreateView, and then nothing is shown.
        if (mMessage != null) {
            mMessage.setText(message);
            mMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNext(boolean next) {
        // Ignores false, a missing camera, and a press made while a picture is still being taken.
        if (next && mCamera != null && !mTakingPicture) {
            mTakingPicture = true;
            try {
                mCamera.takePicture(null, null, this);
            } catch (RuntimeException e) {
                e.printStackTrace();
                mTakingPicture = false;
                showMessage(R.string.camera_unavailable);
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        mTakingPicture = false;
        // The callback can arrive after the fragment is detached; in that case nothing is saved.
        if (!isAdded()) {
            return;
        }
        // The same file name is used each time, so each capture overwrites the one before.
        File file = new File(getContext().getCacheDir(), "capture.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // With a rotation of 0, or bytes that cannot be decoded, the camera's JPEG bytes
                // are written unchanged.
                Bitmap bitmap = mPictureRotation == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    // the sensor's picture is turned upright before the editor reads it
                    Matrix matrix = new Matrix();
                    matrix.postRotate(mPictureRotation);
                    // Re-encoded at JPEG quality 100.
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                            .compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else {
                    out.write(data);
                }
            } finally {
                // The stream is closed even when compress or write throws.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            showMessage(R.string.camera_unavailable);
            return;
        }
        // The host activity is cast without a check, so it must implement
        // CapturePhotoFragmentListener.
        Session.getInstance().setFileToUpload(file);
        ((CapturePhotoFragmentListener) getActivity()).openEditor();
    }
}
