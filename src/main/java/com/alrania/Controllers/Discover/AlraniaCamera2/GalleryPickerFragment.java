/*
 * Shows the device's pictures in a three-column grid, newest first, once storage read access is
 * held, and asks for access otherwise. onCreateView either loads the grid at once or requests
 * permission, and onRequestPermissionsResult then loads it or shows the refusal message.
 * loadImages builds two lists aligned by position, content Uris for thumbnails and file Uris for
 * originals, and hands them to a GridAdapter that calls back onClickMediaItem. A tap stores the
 * original file in the Session and asks the host activity to open the editor.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrania.Controllers.Discover.AlraniaCamera2.Utlis.GalleryPickerFragmentListener;
import com.alrania.Controllers.Discover.AlraniaCamera2.Utlis.GridAdapterListener;
import com.alrania.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Gallery page of the picker: a grid of the device's pictures, newest first. A tap puts the
 * picture's file in the Session and asks the host to open the editor.
 */
public class GalleryPickerFragment extends Fragment implements GridAdapterListener {

    private static final int REQUEST_STORAGE = 21;
    /**
     * Both storage permissions are asked for together, but only READ_EXTERNAL_STORAGE is checked
     * to decide whether the grid loads.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private RecyclerView mGrid;
    private TextView mMessage;

    public static GalleryPickerFragment newInstance() {
        return new GalleryPickerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_gallery_picker, container, false);
        mGrid = view.findViewById(R.id.galleryGrid);
        mMessage = view.findViewById(R.id.galleryMessage);
        mGrid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(STORAGE_PERMISSIONS, REQUEST_STORAGE);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // mGrid is null if the result arrives before onCreateView has set it, and loadImages and
        // showMessage both need the views.
        if (requestCode != REQUEST_STORAGE || mGrid == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            showMessage(R.string.gallery_permission_refused);
        }
    }

    private void loadImages() {
        ArrayList<Uri> thumbnails = new ArrayList<>();
        ArrayList<Uri> originals = new ArrayList<>();
        // Column 0 of each row is _ID and column 1 is DATA, the file path, in the order of the
        // projection.
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    // Rows without a path are skipped in both lists at once, so index i of
                    // thumbnails and originals always names the same picture.
                    if (path != null) {
                        // For example, _ID 42 gives the thumbnail Uri EXTERNAL_CONTENT_URI/42,
                        // while the original is a file Uri of that row's DATA path.
                        thumbnails.add(ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                        originals.add(Uri.fromFile(new File(path)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // With no readable picture, including a null cursor, the empty message shows and the grid
        // gets no adapter.
        if (originals.isEmpty()) {
            showMessage(R.string.gallery_empty);
            return;
        }
        GridAdapter adapter = new GridAdapter(getContext(), thumbnails, originals);
        adapter.setListener(this);
        mGrid.setAdapter(adapter);
        mMessage.setVisibility(View.GONE);
    }

    private void showMessage(int message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickMediaItem(Uri originalImage) {
        // originalImage is a file Uri from loadImages, so getPath gives back the DATA path. The
        // activity is cast without a check, so a host that does not implement
        // GalleryPickerFragmentListener throws ClassCastException.
        Session.getInstance().setFileToUpload(new File(originalImage.getPath()));
        ((GalleryPickerFragmentListener) getActivity()).openEditor();
    }
}
