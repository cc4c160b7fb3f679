/*
 * Lets the signed-in user edit their profile fields and picture, posts the changes to the server,
 * and returns the updated user to the calling screen. onCreate binds the views and a photo picker
 * dialog, loadUserInViews fills them from the cached user, and setClickListeners wires every
 * button. A camera or gallery result goes to the cropper, and the cropped image becomes the
 * userProfile bitmap; an intent extra "userImage" instead opens a rotate dialog whose save sets
 * that same bitmap. The country and state pickers fetch their lists over the network when none is
 * held, then set countryId and stateId, which the save request sends.
 */
package com.alrania.Controllers.Profile.SettingsController.EditProfileController;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaModel.Country;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaModel.Selected_State;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.GlideApp;
import com.alrania.R;
import com.alrania.Utils.AlraniaCustomViews.MyProgressDialog;
import com.alrania.Utils.FieldsValidator;
import com.alrania.Utils.PermissionUtil;
import com.alrania.Utils.Utilits;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from Base, such as getUser, setUser, getCountryList, setCountryList,
 * getDeviceToken, handleError and handleErrorFromResponse. The cached user from getUser is both
 * the source of the initial field values and the object updated after a successful save.
 */
public class EditProfile extends Base {

    /**
     * Each "Earase" image clears its matching field when tapped. country_arrow is hidden on every
     * save attempt that gets past name and website validation.
     */
    private ImageView userImage, firstNameEarase, lastNameEarase, websiteEarase,
            country_arrow, stateEarase;
    /**
     * At save time, firstname holds either the person's first name or the business name, depending
     * on the user type.
     */
    private EditText lastname, state, country, description, firstname,
            website;
    /**
     * Set to getIntent() in loadUserInViews, which reads the optional "userImage" file path extra
     * from it.
     */
    Intent intent;
    private Button changeUserImage, cameraPicker, galleryPicker;
    private TextView save, cancel;
    /**
     * These are the ids sent with the save request. They start from the cached user. A country tap
     * sets stateId to null, and picking a list item sets the matching id.
     */
    private String stateId, countryId;
    /**
     * onActivityResult dispatches on these request codes, so they must stay distinct from each
     * other and from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static final int SELECT_FILE = 101;
    private static final int REQUEST_CAMERA = 102;
    /**
     * Content URI of an empty MediaStore entry, created just before the camera is launched. The
     * camera writes the full-size photo into it, and onCaptureImageResult reads it back. It is
     * kept in the saved instance state so it survives recreation while the camera is open.
     */
    private Uri mPhotoUri;
    private Dialog pickerDialog;
    /**
     * Bitmap that is JPEG-encoded and uploaded on save. It is set by a successful crop or by the
     * rotate dialog's save, and stays null until then.
     */
    private Bitmap userProfile;

    /**
     * Countries shown by the country picker, shared with other screens through getCountryList and
     * setCountryList. A null or empty list makes the next country tap fetch it from the server.
     */
    private ArrayList<Country> mCountryList;
    /**
     * States for the chosen country. The list is cleared when a state is picked or the country
     * changes, so the next state tap refetches using the current countryId.
     */
    private ArrayList<Selected_State> mStateList;
    /**
     * Shown around each network call and dismissed in both its success and its error listener.
     */
    private MyProgressDialog progressDialog;

    /**
     * Returns the drawable's bitmap, or null if anything fails. A drawable that is not a
     * BitmapDrawable throws ClassCastException. A null drawable casts fine but then throws on
     * getBitmap. Both exceptions are caught and printed, so the caller receives null.
     */
    public static Bitmap getBitmapFromDrawable(
            Drawable drawable) {
        Bitmap bmp = null;
        try {
            BitmapDrawable bmpDrawable = ((BitmapDrawable) drawable);
            bmp = bmpDrawable.getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target URI before anything else. A camera result can arrive in a
        // freshly recreated activity, and onCaptureImageResult needs this URI to find the photo.
        if (savedInstanceState != null)
            mPhotoUri = savedInstanceState.getParcelable("photo_uri");
        setContentView(R.layout.edit_profile_layout);
        // All view binding sits in one try, so an exception stops binding the remaining views but
        // does not crash the screen.
        try {
            progressDialog = new MyProgressDialog(this);

            cancel = (TextView) findViewById(R.id.cancel);
            save = (TextView) findViewById(R.id.save);

            userImage = (ImageView) findViewById(R.id.userimage);
            changeUserImage = (Button) findViewById(R.id.uploadimage);

            firstname = (EditText) findViewById(R.id.firstname);
            lastname = (EditText) findViewById(R.id.lastname);

            // Names are trimmed for a first fill. loadUserInViews later overwrites both fields
            // with URL-decoded values.
            String f = getUser().getFirstName(), l = getUser().getLastName();
            if (f != null)
                f = f.trim();
            if (l != null)
                l = l.trim();
            firstname.setText(f);
            lastname.setText(l);

            firstNameEarase = (ImageView) findViewById(R.id.firstname_earase);
            lastNameEarase = (ImageView) findViewById(R.id.lastname_earase);

            website = (EditText) findViewById(R.id.website);
            websiteEarase = (ImageView) findViewById(R.id.website_earase);

            country_arrow = (ImageView) findViewById(R.id.country_arrow);
            state = (EditText) findViewById(R.id.state);
            stateEarase = (ImageView) findViewById(R.id.state_earase);
            country = (EditText) findViewById(R.id.country);

            description = (EditText) findViewById(R.id.description);

            // The photo picker dialog is built once and reused. Its two buttons get new listeners
            // each time the change-picture button is tapped.
            pickerDialog = new Dialog(this, R.style.Base_Theme_AppCompat_Light_Dialog);
            pickerDialog.setContentView(R.layout.picker_dialog);
            cameraPicker = (Button) pickerDialog.findViewById(R.id.btn_camera);
            galleryPicker = (Button) pickerDialog.findViewById(R.id.btn_gallary);

            // The two calls have separate try blocks, so a failure while wiring listeners still
            // lets the user data load into the views.
            try {
                setClickListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                loadUserInViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the shared country list once, if one is cached. If it is still null or empty, the
        // country tap fetches it.
        if (mCountryList == null) {
            mCountryList = getCountryList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending camera URI so it can be restored in onCreate after recreation.
        outState.putParcelable("photo_uri", mPhotoUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Successful results are routed, and the cropper result is routed whatever its code. A
        // cancelled pick, capture or crop leaves the screen
        // unchanged. Photo flow: gallery or camera leads to the cropper, and the cropper result
        // sets the preview.
        if (resultCode == RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The gallery and camera handlers only start the cropper. The preview and the
            // userProfile bitmap change only in the crop branch below.
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);

            else if (requestCode == 0) {
                Toast.makeText(this, R.string.image_cancelled, Toast.LENGTH_SHORT).show();
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // Parses the cropper's result extras before the result code is checked, since both
                // the success branch and the error branch use them.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    try {
                        // Decodes the full cropped image for upload, while Glide loads the same
                        // URI separately for the preview. If decoding throws an IOException,
                        // another Exception or an OutOfMemoryError, a snackbar is shown and the
                        // previous userProfile value is kept.
                        userProfile =
                                MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                        GlideApp
                                .with(this)
                                .load(resultUri)
                                .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                                .into(userImage);
                    } catch (IOException e) {

                        e.printStackTrace();

                        Snackbar.make(findViewById(android.R.id.content), "Error Loading Image", Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();

                    } catch (OutOfMemoryError | Exception e) {

                        Snackbar.make(findViewById(android.R.id.content), "Error Loading Image", Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();

                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // Only the cropper's error code shows the message. Any other non-OK code, such
                    // as a cancelled crop, changes nothing.
                    result.getError();
                    Snackbar.make(findViewById(android.R.id.content), "Error Loading Image", Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();

                }
            }
        }
    }

    /**
     * The gallery returns the picked image as data.getData(), which goes straight to the cropper.
     * A padding ratio of 0 makes the first crop window cover the whole image. A null intent is
     * ignored.
     */
    private void onSelectFromGalleryResult(Intent data) {

        if (data != null) {
            try {
                CropImage.activity(data.getData())
                        .setInitialCropWindowPaddingRatio(0f)
                        .start(EditProfile.this);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the bitmap into MediaStore as a new image titled "Title" and returns its content
     * URI, so each call adds another gallery entry. If insertImage returns null, Uri.parse throws;
     * onCaptureImageResult calls this inside its try block, so it shows the unable-to-capture
     * message.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * The camera wrote its photo into the mPhotoUri entry, so the result intent is not read here.
     * The entry's DATA column gives the file path. The file is decoded into a bitmap, which
     * getImageUri stores as a new MediaStore image, and that image is sent to the cropper.
     */
    @SuppressWarnings("deprecation")
    private void onCaptureImageResult(Intent data) {
        final String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA};
        final String imageOrderBy = null;
        Uri uri = mPhotoUri;

        Cursor imageCursor = EditProfile.this.getContentResolver().query(uri, imageColumns,
                null, null, imageOrderBy);

        // The query targets a single inserted row, so the first row is the photo.
        imageCursor.moveToFirst();

        int dataColumn = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String filePath1 = imageCursor.getString(dataColumn);
        imageCursor.close();

        // Decodes the file at full resolution. For large camera photos this bitmap can be big.
        Bitmap picture = BitmapFactory.decodeFile(filePath1);

        try {

            // Crops with zero initial padding, like the gallery path. The cropper's result then
            // arrives in onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(getImageUri(getApplicationContext(), picture))
                    .setInitialCropWindowPaddingRatio(0f)
                    .start(this);

        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(findViewById(android.R.id.content), R.string.unable_to_capture, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    private void setClickListeners() {
        // Cancel closes without saving and reports RESULT_CANCELED. The transition is set after
        // finish() so it animates this screen's exit.
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.out_up_to_bottom);

            }
        });

        // Save validates the fields, returning early on the first failure, then posts the edit
        // request. On success it copies the server's values into the cached user and finishes with
        // RESULT_OK.
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = false;

                FieldsValidator validation = new FieldsValidator(
                        EditProfile.this);
                // The personal-profile rules apply when the user type is "User" or the stored
                // business name is null, empty or the literal text "null". Otherwise the
                // first-name field is validated as a business name.
                if ("User".equals(getUser().getUserType()) || getUser().getBusinessName() == null || getUser().getBusinessName().isEmpty() || getUser().getBusinessName().equals("null")) {
                    // The first name must pass FieldsValidator's length check with 20 as the
                    // limit, shown with the first-name rule message.
                    valid = validation.validateLength(
                            firstname, 20,
                            getString(R.string.first_name_rule));
                    if (valid) {
                        String name = firstname.getText().toString();
                        // Counts spaces so at most one is allowed, which keeps the first name to
                        // one or two words. For example, "Mary Ann" gives cnt 1 and passes, while
                        // "Mary Ann Lee" gives cnt 2 and is marked with a red error.
                        int cnt = 0;
                        for (int i = 0; i < name.length(); i++) {
                            if (name.charAt(i) == ' ') {
                                cnt++;
                            }
                        }
                        if (cnt > 1) {
                            String error = getString(R.string.enter_valid_first_name);
                            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
                            ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                            firstname.setError(ssbuilder);
                            return;
                        } else {
                            if (firstname.getText().toString().split(" ").length > 2) {
                                String error = getString(R.string.enter_valid_first_name);
                                ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
                                SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
                                ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                                firstname.setError(ssbuilder);
                                return;
                            }
                        }
                    }
                    if (!valid)
                        return;

                    // The last name is validated only while its field is visible.
                    if (lastname.isShown())
                        valid = valid && validation.validateLength(
                                lastname, 20,
                                getString(R.string.last_name_rule));
                    if (!valid)
                        return;

                    if (lastname.isShown() && !website.getEditableText().toString().isEmpty() && website.isShown())
                        valid = valid
                                && validation.validateValidCharacters(
                                website,
                                Pattern.compile("((?:http|https)://)?(?:www\\.)?[\\w\\d\\-_]+\\.\\w{2,3}(\\.\\w{2})?(/(?<=/)(?:[\\w\\d\\-./_]+)?)?"),
                                getString(R.string.wrong_website_format));
                    if (!valid)
                        return;
                } else {
                    // A hidden business-name field counts as valid. A visible one must pass the
                    // length check with a limit of 20 and then the letters-only pattern [a-zA-Z]+.
                    valid = !firstname.isShown() || validation.validateLength(
                            firstname, 20,
                            getString(R.string.business_name_rule));
                    if (!valid)
                        return;
                    if (firstname.isShown())
                        valid = valid
                                && validation.validateValidCharacters(firstname, Pattern.compile("[a-zA-Z]+"),
                                getString(R.string.business_name_contain));
                    if (!valid)
                        return;

                    if (!website.getEditableText().toString().isEmpty() && website.isShown())
                        valid = valid
                                && validation.validateValidCharacters(
                                website,
                                Pattern.compile("((?:http|https)://)?(?:www\\.)?[\\w\\d\\-_]+\\.\\w{2,3}(\\.\\w{2})?(/(?<=/)(?:[\\w\\d\\-./_]+)?)?"),
                                getString(R.string.wrong_website_format));
                    if (!valid)
                        return;

                }
                // The country field, when shown, must pass a length check with 1 and 150 as
                // bounds, so an empty selection shows the please-select-country message.
                if (country.isShown())
                    valid = valid
                            && validation.validateLength(
                            country,
                            1,
                            150,
                            getString(R.string.please_select_country));

                // Hides the country arrow on every attempt that reaches this point, even when the
                // country check then fails.
                country_arrow.setVisibility(View.GONE);

                if (!valid)
                    return;
                // Rejects descriptions longer than 150 characters; exactly 150 passes.
                if (description.getText().toString().length() > 150) {
                    description
                            .setError(getString(R.string.description_exceed));
                    return;
                }

                if (!valid)
                    return;
                // These locals shadow the firstname field. Exactly one of them gets the field text
                // and the other is sent empty. The choice here depends only on the "User" type, so
                // a non-"User" account without a business name sends its text as the business
                // name.
                String firstname="",busineesName="";

                if ("User".equals(getUser().getUserType())){
                    firstname = EditProfile.this.firstname.getEditableText().toString();
                }
                else{
                    busineesName = EditProfile.this.firstname.getEditableText().toString();
                }
                // Compresses at JPEG quality 60. If userProfile is still null, the exception is
                // caught and the Base64 text is built from an empty byte array.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    userProfile.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String base64Profile = Base64.encodeToString(
                        baos.toByteArray(), Base64.DEFAULT);

                HttpPost request = null;
                progressDialog.show();
                try {
                    // First name, last name and description are URL-encoded as UTF-8, matching the
                    // URLDecoder calls in loadUserInViews. The business name and website are sent
                    // as typed. The photo goes as Base64 text.
                    request = AlraniaUserRequestFactory
                            .getEditUserRequest(
                                    getUser().getUserId(),
                                    URLEncoder.encode(
                                            firstname, "UTF-8"),
                                    URLEncoder
                                            .encode(
                                                    lastname.getEditableText()
                                                            .toString(),
                                                    "UTF-8"), countryId,
                                    stateId, URLEncoder.encode(
                            description.getEditableText()
                                    .toString(), "UTF-8"),
                                    getUser().getAuthKey(),
                                    getDeviceToken(), base64Profile, busineesName, website.getText().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            progressDialog.dismiss();
                            // A "response" value of "1" means success. Anything else is passed to
                            // handleErrorFromResponse, and the screen stays open.
                            if (response.getString("response").equals("1")) {
                                AlraniaUser mUser = getUser();
                                // Copies the edited fields from "userObj", and the country and
                                // ids that were sent, into the cached user, stores it with setUser,
                                // and returns it under the
                                // "com.alrania.contants.user" extra. The business name is updated
                                // only if the stored user already had one. Otherwise the first and
                                // last names are updated.
                                if (getUser().getBusinessName() != null && !getUser().getBusinessName().isEmpty()){
                                    mUser.setBusinessName(response.getJSONObject("userObj").getString("business_name"));

                                }else {
                                    mUser.setFirstName(response.getJSONObject("userObj").getString("first_name"));
                                    mUser.setFirstName(response.getJSONObject("userObj").getString("first_name"));
                                    mUser.setLastName(response.getJSONObject("userObj").getString("last_name"));
                                    mUser.setLastName(response.getJSONObject("userObj").getString("last_name"));

                                }
                                mUser.setDescription(response.getJSONObject("userObj").getString("description"));
                                mUser.setWebsite(response.getJSONObject("userObj").getString("website"));
                                mUser.setState(response.getJSONObject("userObj").getString("state"));
                                // The country name comes from the text field rather than from
                                // "userObj". Both ids are the ones that were sent with the
                                // request.
                                mUser.setCountry(country.getText().toString());
                                mUser.setCountryId(countryId);
                                mUser.setStateId(stateId);
                                // Stores the updated user so later getUser calls on this and other
                                // screens see the edits.
                                setUser(mUser);
                                overridePendingTransition(R.anim.fade_in, R.anim.out_up_to_bottom);
                                Intent intent = new Intent();
                                intent.putExtra("com.alrania.contants.user", mUser);
                                setResult(RESULT_OK, intent);
                                EditProfile.this.finish();

                            } else
                                handleErrorFromResponse(response, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // On a network or server error, the progress dialog is dismissed and the screen
                // stays open so the user can retry.
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        handleError(error, "failed to update user");
                    }
                };

                new AlraniaServiceManager(request, listener,
                        errorListener, EditProfile.this)
                        .executePostAndCheckInternet();

            }
        });
        // The picker opens only when both Utilits permission checks return true. Otherwise nothing
        // opens here, and a denied request result is handled in onRequestPermissionsResult.
        changeUserImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utilits.getCameraPermission(EditProfile.this)
                        && Utilits.getStoragePermission(EditProfile.this)) {

                    pickerDialog.show();
                    // Assigning listeners on every show replaces the previous ones, so each button
                    // has exactly one active listener.
                    cameraPicker
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    pickerDialog.dismiss();

                                    ContentValues contentValues = new ContentValues();
                                    // Inserting empty ContentValues reserves a new MediaStore
                                    // entry. The camera is told to write into it through
                                    // EXTRA_OUTPUT, so the photo is read from mPhotoUri, not from
                                    // the result intent.
                                    mPhotoUri = getContentResolver()
                                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                    contentValues);

                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);

                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                }
                            });

                    galleryPicker
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    pickerDialog.dismiss();
                                    // Asks for any image through ACTION_GET_CONTENT inside a
                                    // chooser. The result arrives under SELECT_FILE.
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(
                                            Intent.createChooser(intent,
                                                    "Select File"), SELECT_FILE);
                                }
                            });
                }
            }
        });

        firstNameEarase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                firstname.setText("");
            }
        });

        lastNameEarase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                lastname.setText("");
            }
        });

        stateEarase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                state.setText("");
            }
        });
        // A country tap first clears the state text and stateId, so a state from the old country
        // cannot be saved with the new one. Without a country list it fetches one, caches it with
        // setCountryList and shows the picker. Otherwise it shows the picker from the held list.
        country.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                state.setText("");
                stateId = null;
                if (mCountryList == null || mCountryList.size() == 0) {
                    HttpPost request = AlraniaUserRequestFactory
                            .getCountriesListRequest();

                    Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray countriesResponse) {
                            progressDialog.dismiss();
                            // The anonymous TypeToken subclass keeps the generic type
                            // ArrayList<Country>, so Gson builds Country objects instead of plain
                            // maps.
                            Type collectionType = new TypeToken<ArrayList<Country>>() {
                            }.getType();
                            mCountryList = (new Gson()).fromJson(
                                    countriesResponse.toString(), collectionType);
                            setCountryList(mCountryList);
                            List<String> countriesList = new ArrayList<>();
                            for (int j = 0; j < mCountryList.size(); j++)
                                countriesList.add(mCountryList.get(j)
                                        .getCountryName());
                            ArrayAdapter<String> countriesAdapter = new ArrayAdapter<>(
                                    EditProfile.this,
                                    android.R.layout.simple_list_item_1,
                                    countriesList);
                            // This local dialog shadows the photo picker field. A new list dialog
                            // is built on every tap.
                            final Dialog pickerDialog = new Dialog(
                                    EditProfile.this,
                                    R.style.Base_Theme_AppCompat_Light_Dialog);
                            pickerDialog.setContentView(R.layout.simple_listview);
                            pickerDialog.setTitle(R.string.select_country);
                            ListView listView = (ListView) pickerDialog
                                    .findViewById(R.id.lv);
                            listView.setBackgroundColor(Color.WHITE);

                            listView.setAdapter(countriesAdapter);
                            listView.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    try {

                                        // The list position indexes mCountryList directly, because
                                        // the adapter's names were added in the same order.
                                        country.setText(mCountryList.get(position)
                                                .getCountryName());
                                        country.setError(null);
                                        countryId = mCountryList.get(position)
                                                .getCountryId();

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }

                                    pickerDialog.dismiss();
                                    // Clearing the state list makes the next state tap fetch
                                    // states for the newly chosen country.
                                    if (mStateList != null)
                                        mStateList.clear();
                                }
                            });
                            pickerDialog.show();
                        }
                    };

                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            handleError(error, "failed to load countries");
                        }
                    };
                    new AlraniaServiceManager(request, responseListener,
                            errorListener, EditProfile.this, true)
                            .executePostAndCheckInternet();

                    progressDialog.show();
                } else {

                    // Cached path: builds the country names from the held list without a network
                    // call.
                    List<String> namesList = new ArrayList<>();

                    for (int k = 0; k < mCountryList.size(); k++) {
                        namesList.add(mCountryList.get(k).getCountryName());
                    }
                    // The state list is cleared here before any country is picked, so even
                    // dismissing this dialog forces the next state tap to refetch.
                    if (mStateList != null)
                        mStateList.clear();
                    // Despite its name, this adapter holds country names.
                    ArrayAdapter<String> statesAdapter = new ArrayAdapter<>(
                            EditProfile.this,
                            android.R.layout.simple_list_item_1, namesList);
                    final Dialog pickerDialog = new Dialog(EditProfile.this,
                            R.style.Base_Theme_AppCompat_Light_Dialog);
                    pickerDialog.setContentView(R.layout.simple_listview);
                    pickerDialog.setTitle(getString(R.string.select_country));
                    ListView listView = (ListView) pickerDialog
                            .findViewById(R.id.lv);
                    listView.setAdapter(statesAdapter);

                    listView.setBackgroundColor(Color.WHITE);
                    listView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            try {
                                country
                                        .setText(mCountryList.get(position)
                                                .getCountryName());
                                country.setError(null);

                                countryId = mCountryList.get(position)
                                        .getCountryId();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            pickerDialog.dismiss();

                        }
                    });
                    pickerDialog.show();

                }
            }
        });

        // State taps do nothing until the country field has text. States are fetched with the
        // current countryId whenever mStateList is null or empty.
        state.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (country.getText().toString().trim().length() > 0) {

                    if (mStateList == null || mStateList.size() == 0) {
                        HttpPost request = AlraniaUserRequestFactory
                                .getState(countryId);

                        Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray statesResponse) {
                                progressDialog.dismiss();
                                Type collectionType = new TypeToken<ArrayList<Selected_State>>() {
                                }.getType();
                                // Replaces the list with the states for the current country. The
                                // dialog positions below index this list.
                                mStateList = (new Gson()).fromJson(
                                        statesResponse.toString(), collectionType);
                                List<String> namesList = new ArrayList<>();
                                for (int j = 0; j < mStateList.size(); j++)
                                    namesList.add(mStateList.get(j).getstateName());
                                ArrayAdapter<String> statesAdapter = new ArrayAdapter<>(
                                        EditProfile.this,
                                        android.R.layout.simple_list_item_1, namesList);
                                final Dialog pickerDialog = new Dialog(
                                        EditProfile.this,
                                        R.style.Base_Theme_AppCompat_Light_Dialog);
                                pickerDialog.setContentView(R.layout.simple_listview);
                                pickerDialog.setTitle(R.string.select_state);
                                ListView listView = (ListView) pickerDialog
                                        .findViewById(R.id.lv);
                                listView.setBackgroundColor(Color.WHITE);
                                listView.setAdapter(statesAdapter);

                                listView.setOnItemClickListener(new OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int position, long id) {
                                        try {
                                            state.setText(mStateList.get(position)
                                                    .getstateName());
                                            state.setError(null);
                                            stateId = mStateList.get(position)
                                                    .getstateId();
                                            // Clearing after a pick means the next tap refetches.
                                            // The cached branch below is reached only if the list
                                            // is still filled, for example when the dialog was
                                            // closed without a pick.
                                            mStateList.clear();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        pickerDialog.dismiss();

                                    }
                                });
                                pickerDialog.show();
                            }
                        };

                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                                handleError(error, "failed to load states");
                            }
                        };

                        new AlraniaServiceManager(request, responseListener,
                                errorListener, EditProfile.this, true)
                                .executePostAndCheckInternet();
                        progressDialog.show();
                    } else {

                        List<String> namesList = new ArrayList<>();

                        for (int k = 0; k < mStateList.size(); k++)
                            namesList.add(mStateList.get(k).getstateName());
                        ArrayAdapter<String> statesAdapter = new ArrayAdapter<>(
                                EditProfile.this,
                                android.R.layout.simple_list_item_1, namesList);
                        final Dialog pickerDialog = new Dialog(EditProfile.this,
                                R.style.Base_Theme_AppCompat_Light_Dialog);
                        pickerDialog.setContentView(R.layout.simple_listview);
                        pickerDialog.setTitle(getString(R.string.select_state));
                        ListView listView = (ListView) pickerDialog
                                .findViewById(R.id.lv);
                        listView.setAdapter(statesAdapter);

                        listView.setBackgroundColor(Color.WHITE);
                        listView.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                try {
                                    state.setText(mStateList.get(position)
                                            .getstateName());
                                    state.setError(null);

                                    stateId = mStateList.get(position)
                                            .getstateId();
                                    // Clears the list for the same reason as the fetch path, so a
                                    // later tap loads fresh states.
                                    mStateList.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                pickerDialog.dismiss();

                            }
                        });
                        pickerDialog.show();

                    }

                }

            }
        });
        // Clears the website field. Save skips website validation when it is empty.
        websiteEarase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                website.setText("");
            }
        });

    }

    /**
     * Fills the views from the cached user. Glide loads the stored image URL with a placeholder.
     * An optional "userImage" extra names a file path that is decoded and opened in the rotate
     * dialog. The description and names are URL-decoded to undo the encoding used on save, and
     * fall back to the raw value when decoding throws: a null value or a malformed sequence such
     * as "50% off" is shown as stored.
     */
    private void loadUserInViews() {
        GlideApp.with(this)
                .load(getUser().getUserImage())
                .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                .into(userImage);
        try {

            intent = getIntent();
            if (intent.hasExtra("userImage")) {
                // The extra's value is turned into a path string, and the file at that path is
                // decoded into the bitmap offered for rotation.
                Bitmap myBitmap = BitmapFactory.decodeFile(new File(intent.getExtras().get("userImage").toString()).getPath());
                showRotateImageDialog(myBitmap);
            }

        } catch (Exception e) {
            // Any failure reading the extra is swallowed. The call only reads the message, so the
            // remaining fields still load.
            e.getMessage();
        }

        // The stored ids are copied along with the texts, so saving without opening either picker
        // resends the current country and state.
        country.setText(getUser().getCountry());
        countryId = getUser().getCountryId();
        state.setText(getUser().getState());
        stateId = getUser().getStateId();
        try {
            description.setText(URLDecoder.decode(getUser().getDescription(), "UTF-8"));
        } catch (Exception e) {
            description.setText(getUser().getDescription());
            e.printStackTrace();
        }
        website.setText(getUser().getWebsite());

        try {
            firstname.setText(URLDecoder.decode(getUser().getFirstName(), "UTF-8"));
        } catch (Exception e) {
            firstname.setText(getUser().getFirstName());
            e.printStackTrace();
        }

        try {
            lastname.setText(URLDecoder.decode(getUser().getLastName(), "UTF-8"));
        } catch (Exception e) {
            lastname.setText(getUser().getLastName());
            e.printStackTrace();
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. If managedQuery
     * returns no cursor, it falls back to the URI's own path; a null URI returns null.
     */
    private String getPath(Uri uri) {
        if (uri == null)
            return null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {

            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    /**
     * Produces a copy of the bitmap clipped to an oval that fills its bounds. The oval is drawn
     * first, then SRC_IN draws the source only where the oval is opaque, so pixels outside it stay
     * transparent. The red paint serves only as the mask, and a 200x100 input yields an ellipse,
     * not a circle.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Shows a full-screen dialog that cannot be cancelled by touching outside it, for turning an
     * image before using it. Each rotate tap rebuilds the bitmap from the current drawable, so
     * turns add up: two right taps make 180 degrees, and left uses 270, which equals -90. Discard
     * closes without touching userProfile.
     */
    public void showRotateImageDialog(final Bitmap bm) {
        try {
            final Dialog dialog = new Dialog(this,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.rotate_image);
            dialog.setCancelable(false);
            final ImageView image = (ImageView) dialog.findViewById(R.id.image);
            image.setImageBitmap(bm);
            (dialog.findViewById(R.id.rotateLeft)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(270);
                        BitmapDrawable bd = ((BitmapDrawable) image.getDrawable());
                        Bitmap mBitmap = bd.getBitmap();
                        // Rotates with filtering. For 90 and 270 degrees the width and height
                        // swap, so a 400x300 image becomes 300x400.
                        Bitmap rotateBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                                mBitmap.getHeight(), matrix, true);
                        image.setImageBitmap(rotateBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            (dialog.findViewById(R.id.rotateRight)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        /**
                         * Do rotating here
                         */
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);

                        BitmapDrawable bd = ((BitmapDrawable) image.getDrawable());
                        Bitmap mBitmap = bd.getBitmap();
                        Bitmap rotateBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                                mBitmap.getHeight(), matrix, true);
                        image.setImageBitmap(rotateBitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            (dialog.findViewById(R.id.discard)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes without changing userProfile or the preview.
                    dialog.dismiss();
                }
            });
            (dialog.findViewById(R.id.save)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Save keeps the rotated bitmap for upload, shows it in the profile preview and
                    // closes the dialog.
                    userProfile = getBitmapFromDrawable(image.getDrawable());
                    GlideApp
                            .with(EditProfile.this.getApplicationContext())
                            .load(userProfile)
                            .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                            .into(userImage);
                    dialog.dismiss();
                }
            });

            // Back closes the dialog. Returning true for every key consumes all key events while
            // the dialog is shown.
            dialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return true;
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the Utilits.REQUEST code is handled here: when PermissionUtil.verifyPermissions returns
     * false, a toast reports it, and the user must tap change picture again after granting. Other
     * request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == Utilits.REQUEST) {
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
