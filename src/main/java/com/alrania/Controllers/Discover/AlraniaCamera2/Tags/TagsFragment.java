/*
 * Collects a caption, location, categories, tags and social-sharing choices for a photo and
 * publishes it in two server steps. The photo is Base64-encoded and uploaded as soon as the
 * fragment is created, while the user is still filling in the form. Pressing share validates the
 * form and, once the upload has returned a post id, sends a second request with the metadata. The
 * flags initalShareDone, secondSharePressed and uploadFailed let whichever event comes last, the
 * upload answer or the share press, start that second request. On success a watermarked copy is
 * saved, one UploadActivity is started per chosen platform, the session is cleared and the host
 * activity finishes. The location field is filled by reverse-geocoding a fused location fix when
 * location is available, and otherwise from place suggestions fetched in the background as the
 * user types.
 */
package com.alrania.Controllers.Discover.AlraniaCamera2.Tags;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Discover.AlraniaCamera2.Location.LocationAutoCompleteAdapter;
import com.alrania.Controllers.Discover.AlraniaCamera2.Session;
import com.alrania.Controllers.Discover.AlraniaCamera2.TagImageController.UploadActivity;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaModel.CheckDeviceSupportBitmap;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.R;
import com.alrania.Utils.Utilits;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the location client's connection callbacks itself. The upload starts in onCreate,
 * before any view exists. Its callbacks only touch the share button once secondSharePressed is
 * set, and that flag can only be set from the button after the view is built.
 */
public class TagsFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so these references outlive this instance. onDestroyView clears them only while they
     * still point at views of this fragment's own layout.
     */
    public static TextView addTags;
    public static TextView addCats;
    private ProgressDialog progressDialog;
    private TextView share;
    private ImageView facebook, twitter, instagram, back;
    /**
     * Toggled by the three social icons. In the update request each flag is sent as 1 or 0, and
     * after a successful update each true flag starts one share screen.
     */
    private boolean sharePostOnFacebook = false;
    private boolean sharePostOnTwitter = false;
    private boolean sharePostOnInstagram = false;
    /**
     * Becomes true only when the upload answers with code "1". Until then the share click does not
     * call sharePostId.
     */
    private boolean initalShareDone;
    private String locationString;
    private String descString;
    /**
     * postID comes from the upload response and identifies the post in the update request and the
     * share screens. shareID first holds the upload's image_path and is then replaced by the
     * update's share_link.
     */
    private String postID;
    /**
     * Plain file path of the image written for sharing. Every share screen started for one post
     * gets this same path.
     */
    private String EXTRA_STREAM;
    private String shareID;
    /**
     * Both coordinates stay 0.0 until a fix arrives, so the update request sends "0.0" in that
     * case. A share press with an empty location also resets them to 0.0.
     */
    private double currentLatitude;
    private double currentLongitude;
    /**
     * Set once a share press passes validation. From then on a successful upload goes straight
     * into sharePostId, and a failed upload brings the share button back.
     */
    private boolean secondSharePressed;
    private EditText descriptionEditText;
    /**
     * Supplies the file to upload and the selected categories and tags. It is cleared only after a
     * successful update has started the share screens.
     */
    private Session mSession = Session.getInstance();
    /**
     * Base address of the place-suggestion service, read on every lookup.
     */
    public static String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    /**
     * Returns a new JPEG path under the "Alrania" folder of external storage, or null when that
     * folder cannot be created. The name only has a resolution of one second, so two calls in the
     * same second give the same path, and the later write replaces the earlier file.
     */
    public static File getOutputMediaFile() {
        // Root of shared external storage. The app folder is created directly beneath it.
        String externalStorageState = Environment.getExternalStorageDirectory().toString();
        File mediaStorage = new File(externalStorageState+"/Alrania");
        // This location works best if you want the created images to be shared
        // between applications and persist after our app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorage.exists()) {
            // If mkdirs fails, the method returns null. getImageUri then turns that into an empty
            // Uri.
            if (!mediaStorage.mkdirs()) {
                Log.e("PostItemView", "Oops! Failed create "
                        + "Alrania" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;

        mediaFile = new File(mediaStorage.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpeg");
        Log.e("fileuri in media", ""+mediaFile.getAbsolutePath());

        return mediaFile;
    }
    /**
     * Returns true only when device location is switched on and at least one of the two location
     * permissions is granted. When it is false, initLocationListeners builds no location client
     * and falls back to place suggestions.
     */
    public boolean isLocationServicesAvailable(Context context) {
        int locationMode = 0;
        String locationProviders;
        boolean isAvailable = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            try {
                // If the setting cannot be read, locationMode stays 0, which equals
                // LOCATION_MODE_OFF, so location counts as unavailable.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            isAvailable = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

        }else{
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before KitKat the setting is a comma-separated list of enabled providers, and any
            // non-empty value counts as on.
            isAvailable = !TextUtils.isEmpty(locationProviders);
        }

        // The two checks cover the coarse and the fine permission. The result ORs them, so either
        // one is enough.
        boolean fineLocation = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = ContextCompat.checkSelfPermission( context,
                Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED;

        return isAvailable && (fineLocation || coarseLocation);
    }

    /**
     * Reads the whole file into memory and returns it as Base64 text. It expects a non-null,
     * readable file. An open or read failure is only logged, and whatever bytes were collected are
     * still encoded.
     */
    private String getBase64EncodedString(File myImageFile) {
        InputStream inputStream = null;
        try {
            if(myImageFile != null){
                inputStream = new FileInputStream(myImageFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] bytes;
        // The buffer is sized to the whole file, so one read usually fills it. The loop still
        // appends shorter reads until read returns -1.
        byte[] buffer = new byte[(int) myImageFile.length()];
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bytes = output.toByteArray();
        // DEFAULT inserts a line break every 76 output characters. Every 3 input bytes become 4
        // characters, so a 3000-byte file gives 4000 characters plus the breaks.
        String encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);

        return encodedString;
    }

    /**
     * Sends the encoded photo with the user id, auth key and device token. It runs once from
     * onCreate, and again from a share press after a failed attempt. The outcome only changes
     * fields here; the share click or the listener decides whether to continue into sharePostId.
     */
    private void uploadImage() {
        // The file is read and encoded synchronously on the calling thread, before the request
        // object exists.
        HttpPost httpost = AlraniaPostRequestFactory.uploadPostImageRequest(getUser().getUserId(), getUser().getAuthKey(),
                getDeviceToken(), getBase64EncodedString(mSession.getFileToUpload()), 0);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                try {
                    String responseCode = response.getString("response");

                    // Only "1" counts as success. Any other code leaves initalShareDone false, and
                    // the next share press starts the upload again.
                    if (responseCode.equals("1")) {
                        initalShareDone = true;
                        // ideabook_id is the post id that sharePostId and the share screens refer
                        // to.
                        postID = response.getString("ideabook_id");
                        shareID = response.getString("image_path");
                        // If share was pressed while the upload was pending, sharing continues
                        // from here. Otherwise the share click calls sharePostId itself later.
                        if (secondSharePressed) {
                            sharePostId();
                        }


                    } else {
                        // Records the failure, so the next validated share press starts the upload
                        // again.
                        onUploadFailed();
                    }
                } catch (NullPointerException ex) {
                    // A missing key throws here and records neither success nor failure. The next
                    // share press then neither re-uploads nor shares.
                    ex.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Errorr", "" + error.getMessage());
                // Network and server errors take the same path as a rejected response code.
                onUploadFailed();
            }
        };
        // Exceptions while building or sending are only logged and leave uploadFailed false.
        try {
            AlraniaServiceManager alraniaSM = new AlraniaServiceManager(httpost,
                    listener, errorListener, getActivity());
            alraniaSM.executePost();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guard flag for the update request; sharePostId flips it on each call.
     */
    private boolean makeSureNoMoreShare;
    /**
     * Set by a failed upload. The share click clears it and uploads again.
     */
    private boolean uploadFailed;

    /**
     * Before share is pressed, only the flag is recorded. After it, the button returns so the user
     * can press again and trigger the retry.
     */
    private void onUploadFailed() {
        uploadFailed = true;
        if (secondSharePressed) {
            showShareButtonHideProgressBar();
        }
    }

    /**
     * This helper and the next mirror each other, and clickable tracks the button state. The
     * dialog is hidden rather than dismissed so it can be shown again; onDestroy dismisses it.
     */
    private void showShareButtonHideProgressBar() {
        clickable = true;
        share.setVisibility(View.VISIBLE);
        share.setClickable(true);
        share.setEnabled(true);
        progressDialog.hide();
    }

    private void hideShareButtonShowProgressBar() {
        clickable = false;
        share.setVisibility(View.GONE);
        share.setClickable(false);
        share.setEnabled(false);
        progressDialog.show();
    }

    /**
     * Saves the bitmap as a JPEG in a new file from getOutputMediaFile and returns a Uri parsed
     * from the bare path, with no scheme. If no file can be created, the stream and path calls
     * throw and the outer catch returns Uri.parse(""). A failed write is only logged, and the path
     * is returned anyway.
     */
    public Uri getImageUri(Bitmap bitmap) {
        Uri result;
        try {
            File file = getOutputMediaFile();
            try {
                FileOutputStream out = new FileOutputStream(file);
                // 100 is the top of the 0 to 100 JPEG quality range.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = Uri.parse(file.getPath());
        } catch (Exception e) {
            result = Uri.parse("");
        }
        return result;
    }

    private int photoSize;
    private ImageView ivPhoto;
    /**
     * Sends the metadata update for the already uploaded post. On success it starts the chosen
     * share screens and finishes the activity. It is called from the share click when the upload
     * is already done, or from the upload listener when share was pressed first. A detached
     * fragment only gets its button restored.
     */
    private void sharePostId() {
        if (!isAdded() || getActivity() == null){
            showShareButtonHideProgressBar();
            return;
        }
        if (getActivity() != null) {
            try {
                // The text is read at send time, so edits made while the upload was pending are
                // included.
                locationString = location.getEditableText().toString();
                String latString = "";
                String lngString = "";

                try {
                    // String.valueOf cannot fail for a double; with no fix it yields "0.0".
                    lngString = String.valueOf(currentLongitude);
                    latString = String.valueOf(currentLatitude);
                } catch (Exception e) {
                    e.printStackTrace();
                    latString = "";
                    lngString = "";
                }
                ArrayList<String> categoryList = new ArrayList<String>();
                // Only the keys of the selected-category map are sent.
                for (String category : mSession.getSelectedCateogries().keySet()) {
                    categoryList.add(category);
                }

                try {
                    // The text is URL-encoded as UTF-8 before being sent and before going to the
                    // share screens, so "a b&c" becomes "a+b%26c". If encoding throws, the raw
                    // text is used.
                    descString = URLEncoder.encode(descriptionEditText
                            .getEditableText().toString(), "UTF-8");
                } catch (Exception re) {
                    descString = descriptionEditText.getEditableText()
                            .toString();
                    re.printStackTrace();
                }

                String tagString = null;
                try {
                    // Gson turns the selected tags into a JSON array string. If the tree is not an
                    // array, the exception is swallowed and tagString is sent as null.
                    tagString = new Gson().toJsonTree(
                            mSession.getSelectedTagsToshare())
                            .getAsJsonArray().toString();
                } catch (Exception e) {

                }

                if (initalShareDone) {
                    // Each call flips this flag, and a failed update clears it. The update request
                    // is therefore sent on the first call after start or failure, and skipped on
                    // the call after that.
                    makeSureNoMoreShare = !makeSureNoMoreShare;
                    if (makeSureNoMoreShare) {
                        Toast.makeText(getActivity(), "Sharing Post", Toast.LENGTH_SHORT)
                                .show();
                        // Each platform choice is sent as 1 when selected and 0 otherwise.
                        int FBShare = 0;
                        int TWShare = 0;
                        int InsShare = 0;

                        if (sharePostOnFacebook)
                            FBShare = 1;
                        if (sharePostOnTwitter)
                            TWShare = 1;
                        if (sharePostOnInstagram)
                            InsShare = 1;
                        HttpPost httpost = AlraniaPostRequestFactory.updateUploadPostRequest(getUser().getUserId(),
                                getUser().getAuthKey(),
                                locationString, descString, categoryList, latString,
                                lngString, getDeviceToken(), tagString, postID, 0, InsShare, FBShare, TWShare);
                        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject updatePostResponse) {
                                try {
                                    // A missing share_link throws JSONException. That resets the
                                    // guard and restores the button, so another press sends the
                                    // update again.
                                    shareID = updatePostResponse.getString("share_link");

                                    // Stores 1 under the "PostUpdate" preference key before the
                                    // activity closes.
                                    Utilits.saveSharedPreferences(getActivity(), "PostUpdate", 1);

                                    if (sharePostOnTwitter || sharePostOnInstagram || sharePostOnFacebook) {
                                        try {
                                            // A copy is written only when at least one platform is
                                            // chosen. If decoding or watermarking throws, the
                                            // unmarked image is saved instead.
                                            EXTRA_STREAM = getImageUri(addAlraniaWatermarkOnImage(BitmapFactory.decodeFile(mSession.getFileToUpload().getAbsolutePath()))).toString();
                                        } catch (Exception e) {
                                            EXTRA_STREAM = getImageUri(BitmapFactory.decodeFile(mSession.getFileToUpload().getAbsolutePath())).toString();
                                        }
                                    }
                                    if (sharePostOnFacebook) {
                                        shareSocialMedia("Facebook");
                                    }
                                    if (sharePostOnInstagram) {
                                        shareSocialMedia("Instagram");
                                    }
                                    if (sharePostOnTwitter) {
                                        shareSocialMedia("Twitter");
                                    }
                                    // The share screens read the category string from the session,
                                    // so it is cleared only after they are started.
                                    mSession.clearUp();
                                    progressDialog.hide();
                                    // Hands result code 7 back to the caller before closing the
                                    // host activity.
                                    getActivity().setResult(7);
                                    getActivity().finish();
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    makeSureNoMoreShare = false;
                                    showShareButtonHideProgressBar();
                                }

                            }
                        };

                        Response.ErrorListener errorListener = new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Error", "" + error.getMessage());
                                // Clearing the guard means the next share press sends the update
                                // again instead of being skipped.
                                makeSureNoMoreShare = false;
                                showShareButtonHideProgressBar();
                            }
                        };
                        try {
                            AlraniaServiceManager alraniaSM = new AlraniaServiceManager(httpost,
                                    listener, errorListener, getActivity());
                            alraniaSM.executePost();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showShareButtonHideProgressBar();
                }
            } catch (Exception e) {
                // Any exception while collecting the fields, for example a null session value,
                // brings the button back.
                e.printStackTrace();
                showShareButtonHideProgressBar();
            }
        }
    }
    /**
     * Returns a copy of src with the watermark drawable stretched to the full width and a fixed
     * 76-pixel height across the bottom edge; src itself is not drawn on. For a 1080x1920 image
     * the strip is drawn at y = 1920 - 76 = 1844.
     */
    private Bitmap addAlraniaWatermarkOnImage(Bitmap src) {
        Bitmap bmWatermark = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getActivity().getResources(),
                R.drawable.ic_alrania_watermark), src.getWidth(), 76, true);
        // The second argument makes the copy mutable, which a Canvas needs to draw on it.
        Bitmap bmOverlay = src.copy(CheckDeviceSupportBitmap.GetBitmapConfig(), true);

        Canvas canvas = new Canvas(bmOverlay);
        // FILTER_BITMAP_FLAG turns on bilinear filtering when the bitmap is drawn.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bmWatermark, 0, bmOverlay.getHeight() - 76, paint);

        return bmOverlay;
    }

    /**
     * Starts one UploadActivity for the named platform. Every call passes the same post data and
     * differs only in sharePostOn. The encoded description goes in under both tag_desc and
     * post_desc.
     */
    private void shareSocialMedia(String platform) {
        Intent shareIntent = new Intent(getContext(),
                UploadActivity.class);
        // NEW_TASK lets the share screens keep running after this activity finishes right after
        // starting them.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("cate_list", mSession.getStringCateogries());
        bundle.putString("tag_desc", descString);
        bundle.putString("post_desc", descString);
        bundle.putString("user_id", getUser().getUserId());
        bundle.putString("user_auth_key", getUser()
                .getAuthKey());
        bundle.putString("deviceToken", getDeviceToken());
        bundle.putString("postID", postID);
        bundle.putString("sharePostOn", platform);
        bundle.putString("postLocation", locationString);
        bundle.putString("ShareUrl", shareID);
        bundle.putString("EXTRA_STREAM", EXTRA_STREAM);
        shareIntent.putExtras(bundle);
        startActivity(shareIntent);
    }

    /**
     * Builds a dialog with no title or message, showing only a spinner on a transparent window,
     * and starts the upload before the layout exists. ProgressDialog.show displays the dialog at
     * once, and onCreateView hides it again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        uploadImage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in a field because findViewById and onDestroyView look views
        // up through it.
        view = inflater.inflate(R.layout.tags_fragment, container, false);
        photoSize = getResources().getDimensionPixelSize(
                R.dimen.publish_photo_thumbnail_size);
        ivPhoto = (ImageView)view.findViewById(R.id.ivPhoto);
        // The spinner from onCreate is hidden once the form is ready, while the upload keeps
        // running.
        progressDialog.hide();
        // ivPhoto must be assigned before the thumbnail loads. findViewById must run before
        // setListeners, which dereferences every view it binds.
        loadThumbnailPhoto();
        findViewById();
        setListeners();
        initLocationListeners();
        return view;
    }
    /**
     * Request code passed when Play services starts an activity to resolve a connection problem.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationListener locListener;

    /**
     * When location is available, prepares a client, a request and a listener; the connection
     * itself opens in onResume. Otherwise it runs one place lookup with empty input and
     * autolocationFlag false, so the field gets a suggestion adapter.
     */
    private void initLocationListeners() {
        if (isLocationServicesAvailable(getContext())){

            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            // Balanced power accuracy, with an update every 10 s (10 * 1000 ms) and none faster
            // than every 1 s.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(10 * 1000)
                    .setFastestInterval(1 * 1000);

            // Each update overwrites the coordinates and rewrites the location text through the
            // geocoder, replacing anything typed since.
            locListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                    setLocation(currentLatitude, currentLongitude);
                }
            };

        }else{
            try {
                autolocationFlag = false;
                _placesTask = new PlacesTask();
                // With empty input the lookup URL ends its query with "&input=" followed by
                // nothing.
                _placesTask.execute("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("are we resumed?");
        // The client exists only if location was available when the view was built. It reconnects
        // on every resume because onPause disconnects it.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(this.getClass().getSimpleName(), "onPause()");

        //Disconnect from API onPause()
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                // Updates are removed before disconnecting because removeLocationUpdates needs a
                // connected client.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locListener);
                mGoogleApiClient.disconnect();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only this fragment's own views are cleared. Statics that were reassigned to other views
        // since are left alone.
        if (view != null && addTags != null && view.findViewById(R.id.addtags) == addTags) {
            addTags = null;
            addCats = null;
        }
    }

    @Override
    public void onDestroy() {
        // The only place the dialog is dismissed; everywhere else it is only hidden.
        progressDialog.dismiss();
        super.onDestroy();
    }
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            // Uses the last known fix when there is one, and requests periodic updates only when
            // none exists.
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            if (mLastLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, locListener);
            } else{
                currentLatitude = mLastLocation.getLatitude();
                currentLongitude = mLastLocation.getLongitude();
                setLocation(currentLatitude,currentLongitude);
            }

        }catch (SecurityException e){
            // Thrown if location permission is missing when the call runs; it is only logged, and
            // no location is set.
            e.printStackTrace();
        }

    }

    /**
     * Reverse-geocodes the point to one address and writes "locality, country" into the location
     * field, using the sublocality when the locality is empty. Locality "Lyon" with country
     * "France" gives "Lyon, France"; only a country gives "France"; neither gives "".
     */
    private void setLocation(double lat, double lng){
        String locationString = "";
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        try {
            // At most one result is asked for. An empty list leaves locationString at "", and the
            // field is cleared.
            addresses = geocoder.getFromLocation(lat, lng, 1);
            for (int x =0;x<addresses.size();x++){
                System.out.println(addresses.get(x));
            }
            if(addresses.size() > 0) {
                Address obj = addresses.get(0);
                try {
                    if (obj.getLocality() != null && !obj
                            .getLocality().isEmpty()) {
                        locationString = locationString + obj
                                .getLocality();
                    } else if (obj.getSubLocality() != null
                            && !obj.getSubLocality().isEmpty()) {
                        locationString = locationString + obj
                                .getSubLocality();
                    }

                    if (obj.getCountryName() != null
                            && !obj.getCountryName().isEmpty()) {
                        if (!locationString.isEmpty()) {
                            locationString = locationString + ", ";
                        }
                        locationString = locationString + obj.getCountryName();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The flag is set after setText because setText fires the text watcher, which clears
            // it. The place lookup it starts then leaves the dropdown closed, and the share check
            // accepts this text even when it is not in the suggestions.
            location.setText(locationString);
            autolocationFlag = true;

        } catch (IOException e) {
            // An IOException, such as no geocoding backend or no network, leaves both the field
            // and autolocationFlag unchanged.
            Log.e("tag", e.getMessage());
        }

    }

    /*
         * Called by Location Services if the connection to the
         * location client drops because of an error.
         */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /*
     * Called by Location Services if the attempt to
     * Location Services fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(
                        getActivity(),
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Error", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    private AutoCompleteTextView location;

    /**
     * Binds the form views into fields. A tap on the thumbnail opens the full-size preview.
     */
    private void findViewById() {
        descriptionEditText = (EditText) view.findViewById(R.id.etDescription);
        share = (TextView) view.findViewById(R.id.mIconNext);
        back = (ImageView) view.findViewById(R.id.mIconBack);
        ivPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                viewImage();
            }

        });

        addTags = (TextView) view.findViewById(R.id.addtags);
        addCats = (TextView) view.findViewById(R.id.addcats);
        location = (AutoCompleteTextView) view.findViewById(R.id.location);
        facebook = (ImageView) view.findViewById(R.id.facebook);
        twitter = (ImageView) view.findViewById(R.id.twitter);
        instagram = (ImageView) view.findViewById(R.id.instagram);

    }
    /**
     * Holds only the most recently started lookup, which is the one a suggestion pick cancels.
     */
    private PlacesTask _placesTask;
    /**
     * True while the location text came from the geocoder, false once the user edits it. It
     * decides whether a suggestion result opens the dropdown, and whether the share check accepts
     * text that is not among the suggestions.
     */
    private boolean autolocationFlag = true;
    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // Checks, in order, the category, then a location that matches a suggestion, then a
        // non-empty location. Each failure shows a toast and restores the button. After a pass it
        // marks share as pressed, re-uploads if the last upload failed, and continues now only if
        // the upload already returned a post id; otherwise the upload listener continues.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The button is hidden before validation so it cannot be tapped a second time.
                    // Every early return below shows it again.
                    hideShareButtonShowProgressBar();
                    getTracker().send(
                            new HitBuilders.EventBuilder().setCategory("Clicks")
                                    .setAction("Click").setLabel("Submit post in post dialog").build());

                } catch (Exception ex) {
                    showShareButtonHideProgressBar();
                    ex.printStackTrace();
                }
                // An empty category label means nothing was chosen, so the share is blocked.
                if (addCats.getText().length() <= 0) {
                    Toast.makeText(getActivity(),
                            R.string.please_select_one_category_atleast,
                            Toast.LENGTH_LONG).show();
                    showShareButtonHideProgressBar();
                    return;
                }
                // This check applies only once a lookup has set an adapter. Text must equal a
                // suggestion exactly unless the geocoder wrote it. With suggestions ["Paris,
                // France"], typed "paris" is rejected; geocoder-written "Paris" passes, as long as
                // the list is non-empty.
                if (location.getAdapter() != null) {
                    LocationAutoCompleteAdapter aa = (LocationAutoCompleteAdapter) location.getAdapter();
                    ArrayList<String> listPlaces = aa.getAllItems();
                    if (location.getText().toString().isEmpty()
                            ) {
                        Toast.makeText(getActivity(),
                                getString(R.string.please_select_sug),
                                Toast.LENGTH_SHORT).show();
                        showShareButtonHideProgressBar();
                        return;
                    }
                    // A null or empty suggestion list rejects the share even for geocoder-written
                    // text.
                    if (listPlaces == null || (listPlaces != null && listPlaces.size() == 0) || (listPlaces !=null && listPlaces.indexOf(location.getText().toString()) == -1 && !autolocationFlag)) {
                        Toast.makeText(getActivity(),
                                getString(R.string.please_select_sug),
                                Toast.LENGTH_SHORT).show();
                        showShareButtonHideProgressBar();
                        return;
                    }
                }
                if (location.getText().toString().isEmpty()) {
                    // With an adapter set, empty text is already rejected above, so this case
                    // arises only before any lookup has finished.
                    currentLongitude = currentLatitude = 0.0;
                    Toast.makeText(getActivity(),
                            getString(R.string.insert_location),
                            Toast.LENGTH_SHORT).show();
                    showShareButtonHideProgressBar();
                    return;
                }
                secondSharePressed = true;
                // secondSharePressed is already true, so a successful retry goes from its listener
                // straight into sharePostId.
                if (uploadFailed) {
                    uploadFailed = false;
                    uploadImage();
                }
                // With the upload still pending, nothing more happens here; the upload listener
                // calls sharePostId when the upload succeeds.
                if (initalShareDone && postID != null) {
                    sharePostId();
                }
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap flips the choice and swaps the icon. The theme-aware getDrawable
                // overload exists only from Lollipop, so older versions use the one-argument form.
                sharePostOnFacebook = !sharePostOnFacebook;

                if (sharePostOnFacebook) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebookenabled, getActivity().getTheme()) );
                    } else{
                        facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebookenabled) );
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebookdisabled, getActivity().getTheme()) );
                    } else{
                        facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebookdisabled) );
                    }
                }
            }
        });
        // Same toggle-and-icon logic as the first social icon.
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePostOnTwitter = !sharePostOnTwitter;
                if (sharePostOnTwitter) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitterenabled, getActivity().getTheme()) );
                    } else{
                        twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitterenabled) );
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitterdisabled, getActivity().getTheme()) );
                    } else{
                        twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitterdisabled) );
                    }
                }
            }
        });
        // Same toggle-and-icon logic again, with its own enabled and disabled drawables.
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePostOnInstagram = !sharePostOnInstagram;
                if (sharePostOnInstagram) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        instagram.setImageDrawable(getResources().getDrawable(R.drawable.instaenabled, getActivity().getTheme()) );
                    } else{
                        instagram.setImageDrawable(getResources().getDrawable(R.drawable.instaenabled) );
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        instagram.setImageDrawable(getResources().getDrawable(R.drawable.instagramdisabled, getActivity().getTheme()) );
                    } else{
                        instagram.setImageDrawable(getResources().getDrawable(R.drawable.instagramdisabled) );
                    }
                }
            }
        });
        addTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the image path and checkFlag false to the tag screen.
                brandTags = new AddBrandTags();
                Bundle bundle = new Bundle();
                bundle.putBoolean("checkFlag", false);
                System.out.println(mSession.getFileToUpload().getAbsolutePath());
                bundle.putString("URL", mSession.getFileToUpload().getAbsolutePath());
                brandTags.setArguments(bundle);
                // The tag screen is added over the whole content area rather than replacing this
                // fragment, so this form stays underneath and the back key pops the tag screen.
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, brandTags)
                        .addToBackStack("").commit();
            }
        });
        addCats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category dialog is stacked the same way under back-stack name "xyz".
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, new CategoryDialog())
                        .addToBackStack("xyz").commit();

            }
        });
        location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving the field with text that matches no suggestion only shows a warning and
                // does not block anything. Unlike the share check, it ignores autolocationFlag.
                if (!hasFocus){
                    if (location.getAdapter() != null){
                        ArrayList<String> listPlaces = ((LocationAutoCompleteAdapter) location.getAdapter()).getAllItems();
                        if (listPlaces.size() == 0 || listPlaces.indexOf(location.getText().toString()) == -1 ){
                            Toast.makeText(getContext(), R.string.select_valid_location, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.d(TAG, "beforeTextChanged: " + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    // Any change means the text now comes from the user rather than the geocoder.
                    // Later suggestion results will then open the dropdown.
                    autolocationFlag =false;
                    _placesTask = new PlacesTask();
                    // Each change starts a fresh lookup with the full current text.
                    // AsyncTask.execute runs tasks one at a time on a shared serial executor, so
                    // results arrive in the order the lookups started.
                    _placesTask.execute(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged: " + s.toString());
            }
        });
        location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Picking a suggestion replaces the text first, and that change starts a new
                // lookup. Cancelling it here prevents onPostExecute from running, so the dropdown
                // does not reopen over the chosen place.
                _placesTask.cancel(true);
                // hide keyboard once the select a place
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(location.getWindowToken(), 0);
                location.dismissDropDown();
            }
        });


    }
    /**
     * Decodes the full image and shows it in a fullscreen translucent dialog. The dialog is not
     * cancelable, so only a tap on the image or the back key closes it.
     */
    private void viewImage()
    {
        Bitmap image11 = BitmapFactory.decodeFile(mSession.getFileToUpload().getAbsolutePath());

        final Dialog nagDialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nagDialog.setCancelable(false);
        nagDialog.setContentView(R.layout.fullscreen_image);
        ImageView ivPreview = (ImageView)nagDialog.findViewById(R.id.imageView1);
        ivPreview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nagDialog.dismiss();
            }
        });
        nagDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(android.content.DialogInterface arg0,
                                 int keyCode, android.view.KeyEvent event) {

                if (keyCode ==  KeyEvent.KEYCODE_BACK) {
                    nagDialog.dismiss();
                }
                // Returning true consumes every key while the preview is open, not only the back
                // key.
                return true;
            }
        });
        ivPreview.setImageBitmap(image11);
        nagDialog.show();
    }

    /**
     * Shows a centre-cropped 96x96 thumbnail of the file to upload. It then animates the view to
     * full scale over 300 ms after a 200 ms delay, with an overshoot.
     */
    private void loadThumbnailPhoto() {
        final Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(mSession.getFileToUpload().getAbsolutePath()), 96, 96);
        ivPhoto.setImageBitmap(bitmap);
        ivPhoto.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(300)
                .setStartDelay(200)
                .start();
    }

    private AddBrandTags brandTags;
    private View view;
    /**
     * Mirrors whether the share button is active; only the two show/hide helpers write it.
     */
    private boolean clickable = true;

    private void showProgressDialog(){

    }


    /**
     * Fetches place predictions for the typed text on a background thread, then installs them as
     * the field's suggestion adapter on the main thread.
     */
    private class PlacesTask extends AsyncTask<String, Void, ArrayList<String>> {

        private static final String TAG = "MainActivity.PlacesTask";
        private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
        private static final String OUT_JSON = "/json";
        private static final String API_KEY = "YOUR_PLACES_API_KEY";

        @Override
        protected ArrayList<String> doInBackground(String... place) {

            Log.d(TAG, "Async PlacesTask doInBackground(): ");

            // obtain a network connection & a reading stream
            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();

            try {

                // build the request URL
                String input = "&input=" + URLEncoder.encode(place[0], "utf8");
                // The result has the form base +
                // "/autocomplete/json?sensor=true&input=...&types=geocode&key=...". types=geocode
                // limits predictions to geocoding results.
                String strUrl = PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON
                        + "?sensor=true" + input + "&types=geocode&key="
                        + API_KEY;
                URL url = new URL(strUrl);

                // Creating an http connection to communicate with url
                conn = (HttpURLConnection) url.openConnection();

                // Reading data from url
                InputStreamReader in = new InputStreamReader(
                        conn.getInputStream());

                int read;
                char[] buff = new char[1024];
                // Reads the body 1024 characters at a time until the end of the stream.
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }

            } catch (MalformedURLException e) {
                Log.e(TAG, "Error processing Places API URL", e);
            } catch (IOException e) {
                Log.e(TAG, "Error connecting to Places API", e);
            } catch (Exception e) {
                Log.e(TAG, "Error connecting to Places API", e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Any connection error leaves the text empty. Parsing "" then throws JSONException, so
            // the method returns null. An element without "description" also discards the whole
            // list. Empty predictions give an empty list.
            ArrayList<String> list = null;
            try {
                // Create a JSON object hierarchy from the results
                JSONObject jsonObj = new JSONObject(jsonResults.toString());
                JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

                // Extract the Place descriptions from the results
                list = new ArrayList<String>(
                        predsJsonArray.length());

                for (int i = 0; i < predsJsonArray.length(); i++) {
                    list.add(predsJsonArray.getJSONObject(i).getString("description"));

                }
                return list;
            } catch (JSONException e) {
                Log.e(TAG, "Cannot process JSON results", e);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<String> arrListPlaces) {
            Log.d(TAG, "Async PlacesTask onPostExecute(): ");

            // Runs only while the fragment is attached. The adapter is replaced on every result,
            // including a null list, which the share check then treats as having no valid
            // suggestion.
            if (getActivity() != null) {
                LocationAutoCompleteAdapter adapter = new LocationAutoCompleteAdapter(
                        getActivity(), android.R.layout.simple_dropdown_item_1line,
                        arrListPlaces);
                location.setAdapter(adapter);
                // The dropdown opens only for text the user typed, not for text the geocoder
                // wrote.
                if (!autolocationFlag){
                    location.showDropDown();

                }
            }
        }
    }

}
