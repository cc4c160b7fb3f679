/*
 * Lets the user pick categories and tags for a chosen photo, then publishes the photo in two
 * network steps. When the fragment is created, uploadImage sends the photo from the shared Session
 * as Base64 and keeps the post id the server returns. Later, sharePostId sends the selected
 * categories and tags against that id. The share button and the upload response are linked by the
 * flags initalShareDone and secondSharePressed, so whichever of the two happens second starts the
 * share. The two static TextViews are read here to check that a category and a tag were chosen.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.AlraniaCamera2.Tags.AddBrandTags;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class LookbookTags extends BaseFragment {
    /**
     * Static, so these labels outlive this instance; sharePostId treats empty text as nothing
     * chosen, and onDestroyView clears both only when they still belong to this fragment's layout.
     */
    public static TextView addTags;
    public static TextView addCats;
    private ImageView ivPhoto;
    private ImageView back;
    private View view;
    private int photoSize;
    private TextView share;
    /**
     * Post id from the upload response, sent with the share request; it is null until that
     * response arrives.
     */
    private String postID;
    private int res;
    private Session mSession = Session.getInstance();
    private ProgressDialog progressDialog;
    /**
     * Blocks sharePostId from running again while a share request is in flight;
     * hideShareButtonShowProgressBar clears it and showShareButtonHideProgressBar sets it again.
     */
    private boolean clickable = true;
    /**
     * Set only after the upload response yielded a post id; the share button calls sharePostId
     * only when this is true.
     */
    private boolean initalShareDone;
    /**
     * Set by the share button, so an upload that finishes later starts the share straight away.
     */
    private boolean secondSharePressed;
    /**
     * Set on a network error or an unreadable upload response; the next tap on share clears it and
     * restarts the upload.
     */
    private boolean uploadFailed;

/**
 * uploads the image as soon as the fragment is created; if share was already pressed, the post is shared afterwards
 */
    private void uploadImage() {

        // The whole photo file is read into memory and Base64-encoded on the calling thread before
        // the request object exists.
        HttpPost hp = AlraniaPostRequestFactory.uploadPostImageRequest(getUser().getUserId(), getUser()
                        .getAuthKey(), getDeviceToken(), getBase64EncodedString(mSession.getFileToUpload()),
                1);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println(response);
                    // postID is read before the flag is set, so a response without ideabook_id
                    // throws JSONException, leaves initalShareDone false and marks the upload as
                    // failed so it can be retried.
                    postID = response.getString("ideabook_id");
                    initalShareDone = true;
                    res = Integer.parseInt(response.getString("response"));
                    // Share was tapped while the upload was still running, so the share goes ahead
                    // now that postID is known.
                    if (secondSharePressed == true) {
                        sharePostId();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadFailed = true;
                }
            }
        };

        Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error", "" + error.getMessage());
                // Makes the next tap on share restart the upload.
                uploadFailed = true;
            }
        };

        try {
            // An exception while starting the request is only printed and no flag changes, so
            // neither the upload-done path nor the retry path is taken.
            AlraniaServiceManager fs = new AlraniaServiceManager(hp, listener, requestErrorListener, getActivity());
            fs.executePost();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gives the share button back and hides the spinner; every early exit and error path of
     * sharePostId calls this so that another attempt is possible.
     */
    private void showShareButtonHideProgressBar() {
        clickable = true;
        share.setVisibility(View.VISIBLE);
        share.setClickable(true);
        share.setEnabled(true);
        progressDialog.hide();
    }
    /**
     * Hides the share button and shows the spinner, and clearing clickable stops a second share
     * while one is running.
     */
    private void hideShareButtonShowProgressBar() {
        clickable = false;
        share.setVisibility(View.GONE);
        share.setClickable(false);
        share.setEnabled(false);
        progressDialog.show();

    }

    /**
     * share the images id  to the server i get back the responnt and i pass it with all the data
     */
    private void sharePostId() {

        // A call made while a share is already running does nothing; otherwise the button is
        // hidden first, so a double tap cannot send two requests.
        if (clickable) {
            hideShareButtonShowProgressBar();
            // This method is also called from the upload callback, and by then the fragment may no
            // longer be attached.
            if (!isAdded() || getActivity() == null) {
                showShareButtonHideProgressBar();
                return;
            }
            try {
                // Analytics errors are caught and printed so they never stop the share.
                getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Clicks")
                        .setAction("Click")
                        .setLabel("Submit post in post dialog")
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // At least one category and then at least one tag are required, and empty label text
            // counts as none chosen; each failed check shows a message and hands the button back.
            if (!(addCats.getText().length() > 0)) {
                Toast.makeText(getActivity(), getString(R.string.select_one_category), Toast.LENGTH_LONG).show();
                showShareButtonHideProgressBar();
                clickable = true;
                return;
            }
            if (!(addTags.getText().length() > 0)) {
                Toast.makeText(getActivity(), R.string.select_one_tag, Toast.LENGTH_LONG).show();
                showShareButtonHideProgressBar();
                clickable = true;
                return;
            }
            Toast.makeText(getActivity(), getString(R.string.share), Toast.LENGTH_SHORT).show();

            if (getActivity() != null) {
                try {
                    // Only the map keys are sent. For example, {a=x, b=y} becomes the list [a, b]
                    // in HashMap iteration order, which is unspecified.
                    HashMap<String, String> cat = mSession.getSelectedCateogries();
                    ArrayList<String> listOfCategories = new ArrayList<>();

                    for (String hmm : cat.keySet()) {
                        listOfCategories.add(hmm);
                    }
                    String jsonTags;
                    try {
                        // Gson turns the selected tags into a JSON array string. If the list is
                        // null, Gson gives JsonNull, getAsJsonArray throws, and jsonTags becomes
                        // null while the request is still sent.
                        jsonTags = (new Gson().toJsonTree(mSession.getSelectedTagsToshare())).getAsJsonArray().toString();
                    } catch (Exception e) {
                        jsonTags = null;
                    }
                    // postID ties these details to the image uploaded earlier; the empty strings
                    // and fixed numbers are passed exactly as written.
                    HttpPost hp = AlraniaPostRequestFactory.updateUploadPostRequest(getUser().getUserId(),
                            getUser().getAuthKey(), "", "", listOfCategories, "",
                            "", getDeviceToken(), jsonTags,
                            postID , 1, 0, 0, 0);


                    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The shared session is reset before the activity finishes with
                                // result 10. If the fragment has lost its activity, getActivity
                                // returns null and the NullPointerException is caught.
                                mSession.clearUp();
                                progressDialog.hide();
                                getActivity().setResult(10);
                                getActivity().finish();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    Response.ErrorListener requestErrorListener = new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Hands the button back so the user can retry; postID is kept, so a
                            // retry sends only the details again.
                            showShareButtonHideProgressBar();
                            Log.d(getString(R.string.error), "" + error.getMessage());
                        }
                    };

                    try {
                        AlraniaServiceManager fs = new AlraniaServiceManager(hp, listener, requestErrorListener, getActivity());
                        fs.executePost();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    // Any failure while gathering the selection or building the request makes the
                    // share button usable again.
                    e.printStackTrace();
                    showShareButtonHideProgressBar();

                }
            }
        }
    }

    /**
     * convert the image to encode 64 to pass it also
     */
    private String getBase64EncodedString(File file) {

        InputStream inputStream = null;
        if (file != null) {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Reads in 8 KB chunks until read returns -1; a 20000-byte file takes reads of 8192, 8192
        // and 3616 bytes.
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If reading stops on an IOException, the bytes read so far are still encoded.
        // Base64.DEFAULT adds line breaks to long output.
        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Starts the upload as early as possible so it runs while the user chooses categories and
     * tags; the dialog has to exist first because the share paths show and hide it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A dialog holding only a spinner on a transparent background; ProgressDialog.show
        // displays it at once, and onCreateView hides it again.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        uploadImage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.lookbook_tags_fragment, container, false);
        photoSize = getResources().getDimensionPixelSize(R.dimen.publish_photo_thumbnail_size);
        ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
        // Hides the dialog that onCreate opened, so the upload keeps running in the background
        // without covering the form.
        progressDialog.hide();
        loadThumbnailPhoto();
        // Has to run before setListeners, which attaches listeners to the views looked up here.
        findViewById();
        setListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(getClass().getSimpleName(), "onPause()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static labels only when they still point at this fragment's own view, so a
        // newer instance that has already set its labels keeps them.
        if (view != null && addTags != null && view.findViewById(R.id.addtags) == addTags) {
            addTags = null;
            addCats = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed rather than hidden, so the dialog window does not outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * find the ui view by id
     */
    private void findViewById() {
        share = (TextView) view.findViewById(R.id.mIconNext);
        back = (ImageView) view.findViewById(R.id.mIconBack);
        // Tapping the thumbnail opens the photo full screen.
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewImage();
            }
        });
        addTags = (TextView) view.findViewById(R.id.addtags);
        addCats = (TextView) view.findViewById(R.id.addcats);

    }

    /**
     * set all the listener to the views (clicks ....)
     */
    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap first, so an upload still running shares when it completes; a
                // failed upload is restarted, and if a post id is already known the share starts
                // now.
                secondSharePressed = true;
                if (uploadFailed) {
                    uploadFailed = false;
                    uploadImage();
                }
                if (initalShareDone) {
                    sharePostId();
                }
            }
        });
        addTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tag picker with checkFlag set to true over the whole content area and
                // puts it on the back stack, so back returns to this screen.
                AddBrandTags fragobj = new AddBrandTags();
                Bundle hmm = new Bundle();
                hmm.putBoolean("checkFlag", true);
                fragobj.setArguments(hmm);
                getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragobj).addToBackStack("xyz").commit();
            }
        });
        addCats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the category picker over the content area and puts it on the back stack.
                getFragmentManager().beginTransaction().add(android.R.id.content, new CategoriesLookBook()).addToBackStack("xyz").commit();
            }
        });
    }

    /**
     * Decodes the full-size photo into a dialog that can't be cancelled. Tapping the image or
     * pressing back dismisses it, and because the key listener always returns true, every other
     * key is consumed too.
     */
    private void viewImage() {
        Bitmap bm = BitmapFactory.decodeFile(mSession.getFileToUpload().getAbsolutePath());
        final Dialog nagDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nagDialog.setCancelable(false);
        nagDialog.setContentView(R.layout.fullscreen_image);
        ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.imageView1);
        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nagDialog.dismiss();
            }
        });
        nagDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    nagDialog.dismiss();
                }
                return true;
            }
        });
        ivPreview.setImageBitmap(bm);
        nagDialog.show();

    }

    /**
     * load the image to be able to add tags to it
     */
    private void loadThumbnailPhoto() {
        Bitmap bitmap = BitmapFactory.decodeFile(mSession.getFileToUpload().getAbsolutePath());
        // extractThumbnail centre-crops and scales the decoded photo to 96 by 96 pixels.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96);
        ivPhoto.setImageBitmap(bitmap);

        // Animates the scale toward 1 over 300 ms after a 200 ms delay, with an overshoot before
        // it settles.
        ivPhoto.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(300)
                .setStartDelay(200)
                .start();
    }
}
