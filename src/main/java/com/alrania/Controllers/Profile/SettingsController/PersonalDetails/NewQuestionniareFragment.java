/*
 * Shows one page of a styling questionnaire, lets the user attach a cropped personal photo, and
 * keeps the answers in shared preferences. Creating the view fetches the page's questions and
 * builds the adapter. It then fetches the user's saved responses, marks the matching answers and
 * hands the list to the adapter. Adapter callbacks turn each tap into a comma-joined value on the
 * adapter's item, and a stylingPreference change switches the host activity's flow through its
 * static fields. The photo runs from the upload button through a permission check, the image
 * chooser, the cropper and the compressor into a Base64 string, and onDestroy saves every item's
 * value as JSON under "jsondata" plus the page counter.
 */
package com.alrania.Controllers.Profile.SettingsController.PersonalDetails;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.Profile.SettingsController.PersonalDetails.Ui.SoftKeyboardHandledLinearLayout;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.MainController.PersonalDetailsChat.Image.Compressor;
import com.alrania.MainController.PersonalDetailsChat.Image.ImageChooserManagerFix;
import com.alrania.MainController.PersonalDetailsChat.Model.Answers;
import com.alrania.MainController.PersonalDetailsChat.Model.Color;
import com.alrania.MainController.PersonalDetailsChat.Model.Image;
import com.alrania.MainController.PersonalDetailsChat.Model.QuestionsAndAnswersChatModel;
import com.alrania.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's callback target, the image chooser's listener and the root layout's
 * keyboard listener, so all three sources feed the same fields.
 */
public class NewQuestionniareFragment extends BaseFragment implements InnerListener, ImageChooserListener, SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener {
    /**
     * Name of the shared preferences file that holds gender, stylingPreference and each page's
     * saved JSON.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Chooser request type; it is saved in onSaveInstanceState so reinitializeImageChooser can
     * rebuild the chooser after the fragment is recreated.
     */
    private int chooserType;
    /**
     * Path returned by choose(); saved and restored with the instance state so the rebuilt chooser
     * can be reinitialized with it.
     */
    private String filePath;
    /**
     * Read from the fragment arguments, defaulting to "". counter picks the page ("first" is 1,
     * "second" is 2, anything else is 3) and also suffixes the preferences key the answers are
     * saved under.
     */
    private String firstSign, secondSign, counter;
    private View view;
    private RecyclerView recyclerView;
    private Button upload;
    private LinearLayout footer;
    private ImageView imageView;
    private ImageChooserManagerFix imageChooserManager;
    private ProgressDialog progressDialog;
    /**
     * Created empty; it receives the questions only in setData. Its list is what the click
     * callbacks, checkAllHasData and onDestroy read and write.
     */
    private QuestionniareAdapter adapter;
    /**
     * Questions parsed from the server. The image-upload question is removed before display, and
     * this list is given back to the adapter when the flow returns from male to female.
     */
    private List<QuestionsAndAnswersChatModel> questionsList;
    /**
     * Request code passed with the runtime storage permission request.
     */
    private final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * EXIF orientation tag read from the picked file in beginCropFromGallery and turned into a
     * rotation in handleCrop; null when the tag is absent.
     */
    private String orientation;
    /**
     * Original path of the chosen image, kept in the saved instance state.
     */
    private String originalFilePath;
    /**
     * Set once an image has been chosen; saved and restored together with originalFilePath.
     */
    private boolean isActivityResultOver = false;
    /**
     * Base64 PNG of the personal photo, filled either from the saved responses or from a finished
     * crop; written as "personalImage" on the second page. Empty until then.
     */
    private String base64 = "";
    /**
     * Location text from the saved responses; written back as "location" on the second page.
     */
    private String mLocation = "";
    /** Base of the outfit image names; a setting, read when the questions arrive. */
    public static String imgPath = "http://203.0.113.10/outfits/";
    private SoftKeyboardHandledLinearLayout myView;
    /**
     * Focus sink used by loseFocus, so the answer field that held focus gives it up.
     */
    private EditText fake;
    private SharedPreferences mSharedPreferences;
    /**
     * Last known styling preference. It is compared in onStylingPrefrenceAndGenderChanged so that
     * only a real change switches the flow.
     */
    private String stylingPrefrence = "";

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; the inputs
     * arrive through the arguments instead.
     */
    public NewQuestionniareFragment() {
    }

    /**
     * Builds a rotation matrix and creates a new, filtered bitmap from the whole source. For
     * example, a 640x480 bitmap rotated by 90 comes back as 480x640.
     */
    private static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Loads the user's saved answers with their id and auth key. It runs only after the questions
     * have arrived, because setData walks questionsList.
     */
    private void getData() {
        progressDialog.show();
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getStylingQuestionnaireResponses(
                getUser().getUserId(), getUser().getAuthKey()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Each block repeats the isAdded check, so a response that arrives after the
                    // fragment is detached touches no views; a non-"1" response shows its msg and
                    // stops here.
                    if (isAdded() && getActivity() != null) {
                        if (!response.getString("response").equals("1")) {

                            progressDialog.hide();
                            Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (isAdded() && getActivity() != null) {
                        if (response.getString("response").equals("1")) {
                            log(response.toString());
                            // The responses come back as a string with "%20" for spaces, so
                            // "Red%20Dress" is parsed as "Red Dress".
                            String responses_json = response.getString("responses_json").replaceAll("%20", " ");
                            JSONObject obj = new JSONObject(responses_json);
                            // gender and stylingPreference go to preferences before setData runs,
                            // because setData fills those two questions from preferences rather
                            // than from userSelection.
                            mSharedPreferences.edit().putString("gender",obj.optString("gender")).apply();
                            stylingPrefrence = obj.optString("stylingPreference");
                            mSharedPreferences.edit().putString("stylingPreference",stylingPrefrence).apply();
                            setData(obj.optJSONObject("userSelection"));
                            progressDialog.hide();

                        }
                    }
                } catch (JSONException | NullPointerException e) {
                    progressDialog.hide();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures hide the spinner and are passed to the base class's
                // handleError.
                progressDialog.hide();
                handleError(error, "");
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences and arguments must be read before getQuestionsByPage, which uses counter.
        // The dialog is shown at once as a bare ProgressBar on a transparent background and stays
        // up until a request hides it.
        mSharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        firstSign = getArguments().getString("firstSign", "");
        secondSign = getArguments().getString("secondSign", "");
        counter = getArguments().getString("counter", "");
        progressDialog = ProgressDialog.show(getContext(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        view = inflater.inflate(R.layout.new_female_questionniare, container, false);

        myView = (SoftKeyboardHandledLinearLayout) view.findViewById(R.id.myView);
        // Keyboard show and hide events from the root layout arrive in onSoftKeyboardShow and
        // onSoftKeyboardHide.
        myView.setOnSoftKeyboardVisibilityChangeListener(this);

        fake = (EditText) view.findViewById(R.id.fake);

        footer = (LinearLayout)view.findViewById(R.id.footer);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        upload = (Button) view.findViewById(R.id.upload);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        getQuestionsByPage();
        return view;
    }

    /**
     * Writes msg to the debug log in pieces of at most 4000 characters, breaking at each newline.
     * For example, a 9000-character line with no newline is logged as 4000, 4000 and 1000
     * characters. The for loop's increment skips each newline itself, so an empty line is logged
     * as an empty piece.
     */
    public void log(String msg) {
        int maxLogSize = 4000;
        for (int i = 0, length = msg.length(); i < length; i++) {
            int newline = msg.indexOf('\n', i);
            newline = newline != -1 ? newline : length;
            do {
                int end = Math.min(newline, i + maxLogSize);
                String part = msg.substring(i, end);
                Log.d("OkHttp", part);
                i = end;
            } while (i < newline);
        }
    }

    /**
     * Maps counter to a page number: "first" gives 1, "second" gives 2, and any other value,
     * including "", gives 3.
     */
    private void getQuestionsByPage() {
        int count = 0;
        if (counter.equals("first")) {

            count = 1;
        } else if (counter.equals("second")) {

            count = 2;
        } else {
            count = 3;
        }
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getChatQuestionsByPage(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), count),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            log(response.toString());
                            if (isAdded() && getActivity() != null) {
                                if (response.getString("response").equals("1")) {
                                    // Only the "femaleQuestions" array of the response is parsed,
                                    // and Gson maps it into question models.
                                    JSONObject questions = response.getJSONObject("questions");
                                    JSONArray femaleQuestions = questions.getJSONArray("femaleQuestions");
                                    Gson gson = new GsonBuilder().create();
                                    questionsList = gson.fromJson(String.valueOf(femaleQuestions), new TypeToken<ArrayList<QuestionsAndAnswersChatModel>>() {
                                    }.getType());
                                    // The adapter starts with an empty list; the parsed questions
                                    // reach it only through setData's updateList, after the saved
                                    // answers are marked.
                                    adapter = new QuestionniareAdapter(new ArrayList<QuestionsAndAnswersChatModel>(), NewQuestionniareFragment.this, imgPath);
                                    recyclerView.setAdapter(adapter);

                                    // The first image-upload question is taken out of the list and
                                    // shown as the footer's photo button instead of a row.
                                    if (checkContainsImageToUpload()) {
                                        footer.setVisibility(View.VISIBLE);
                                        setUploadListeners();
                                    }
                                    // Chained here so the saved answers are applied only once
                                    // questionsList exists.
                                    getData();
                                } else {
                                    progressDialog.hide();
                                    Toast.makeText(getContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException | NullPointerException e) {
                            progressDialog.hide();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                handleError(error, "");
            }
        });
    }

    /**
     * On API 23 and above, a click starts the chooser only if the storage permission is already
     * held; otherwise the click only sends the permission request.
     */
    private void setUploadListeners() {
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkAndRequestPermissions()) {
                        chooseImage();
                    }
                } else {
                    chooseImage();
                }
            }
        });
    }

    /**
     * Builds a fresh chooser on each call and clears its old files. choose() returns the path kept
     * in filePath, and the picked image comes back through onActivityResult and onImageChosen.
     * Exceptions are only logged.
     */
    private void chooseImage() {
        // 291: pick a single picture from the gallery
        chooserType = 291;
        imageChooserManager = new ImageChooserManagerFix(this, chooserType, true);
        Bundle extras = new Bundle();
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.clearOldFiles();
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the write-external-storage grant decides the result: it returns true when that is
     * granted, and otherwise requests it and returns false.
     */
    private boolean checkAndRequestPermissions() {
        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();


        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Removes the first question flagged as a location question and returns true, so at most one
     * item is removed per call. An exception on one item is logged and the scan goes on.
     */
    private boolean checkContiantsLocation() {
        for (int i = 0; i < questionsList.size(); i++) {
            try {
                if (questionsList.get(i).getIsLocation()) {
                    questionsList.remove(i);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same scan for the image-upload flag. For example, [A, upload, B] becomes [A, B] and the
     * method returns true; a list without one stays unchanged and it returns false.
     */
    private boolean checkContainsImageToUpload() {
        for (int i = 0; i < questionsList.size(); i++) {
            try {
                if (questionsList.get(i).getIsImageToupload()) {
                    questionsList.remove(i);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Every change is saved to preferences under the item's JSON name. The flow switches only when
     * the item is stylingPreference and its value differs, ignoring case, from the last known one.
     * A trimmed "male" in any case runs maleAct. Any other value marks the activity as female,
     * resets its counter to 0, shows Next and gives the full questionsList back to the adapter.
     */
    @Override
    public void onStylingPrefrenceAndGenderChanged(View view, QuestionsAndAnswersChatModel model) {
        mSharedPreferences.edit().putString(model.getJsonObejectName(), model.getValue()).apply();
       if (model.getJsonObejectName().equals("stylingPreference") && !stylingPrefrence.equalsIgnoreCase(model.getValue())){
           stylingPrefrence = model.getValue();
           if (model.getValue().trim().equalsIgnoreCase("male") ){
               maleAct();
           }else{
               QuestionnareActivity.isFemale = true;
               QuestionnareActivity.counter = 0;
               QuestionnareActivity.mMainToolbar.showNext();
               adapter.updateList(questionsList);
           }
        }
    }

    /**
     * Trims the adapter's list with sublist, sets the activity's counter to 2, hides Next and
     * marks the flow as not female. It then saves the current values at once under "jsondata" plus
     * counter. Unlike onDestroy, it does not join Height and does not add the location or the
     * photo.
     */
    private void maleAct() {
        adapter.sublist();
        QuestionnareActivity.counter = 2;
        QuestionnareActivity.mMainToolbar.hideNext();
        QuestionnareActivity.isFemale = false;
        JSONObject postDataParams = new JSONObject();

        if (adapter != null) {
            for (int i = 0; i < adapter.getList().size(); i++) {
                try {
                    postDataParams.put(adapter.getList().get(i).getJsonObejectName(), adapter.getList().get(i).getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // URL-encoding turns {"a":"b c"} into %7B%22a%22%3A%22b+c%22%7D. If encoding
                // throws, the raw JSON string is stored instead.
                mSharedPreferences.edit().putString("jsondata" + counter, URLEncoder.encode(postDataParams.toString(), "UTF-8")).apply();
            }catch (Exception e){
                mSharedPreferences.edit().putString("jsondata" + counter,postDataParams.toString()).apply();
            }
        }
    }

    /**
     * Joins the flagged answers in answer order with commas and stores the result on the adapter's
     * item at that position. For example, answers [Casual, Formal, Sporty] with flags [true,
     * false, true] give "Casual,Sporty"; with no flags set the value becomes "".
     */
    @Override
    public void onViewClicked(View view, QuestionsAndAnswersChatModel model, int adapterPosition) {
        String selection = "";
        for (int i = 0; i < model.getAnswers().get(0).getSetFlag().size(); i++) {
            if (model.getAnswers().get(0).getSetFlag().get(i)) {
                selection += model.getAnswers().get(0).getQuestionAnswers().get(i) + ",";
            }
        }
        if (selection.endsWith(",")) {
            selection = selection.substring(0, selection.length() - 1);
        }
        (adapter.getList().get(adapterPosition)).setValue(selection);
    }
    /**
     * Same joining over the image URLs whose imagesFlag entry is true.
     */
    @Override
    public void onImageViewClicked(View view, QuestionsAndAnswersChatModel model, int adapterPosition) {
        String selection = "";
        for (int i = 0; i < model.getImagesFlag().size(); i++) {
            if (model.getImagesFlag().get(i)) {
                selection += model.getImages().get(i).getUrl() + ",";
            }
        }
        if (selection.endsWith(",")) {
            selection = selection.substring(0, selection.length() - 1);
        }
        (adapter.getList().get(adapterPosition)).setValue(selection);
    }
    /**
     * Same joining over the color names, using each color's isVisible as its selected mark.
     */
    @Override
    public void onColorClicked(View view, QuestionsAndAnswersChatModel model, int adapterPosition) {
        String selection = "";
        for (int i = 0; i < model.getColors().size(); i++) {
            if (model.getColors().get(i).isVisible()) {
                selection += model.getColors().get(i).getName() + ",";
            }
        }
        if (selection.endsWith(",")) {
            selection = selection.substring(0, selection.length() - 1);
        }
        (adapter.getList().get(adapterPosition)).setValue(selection);
    }

    /**
     * Moves focus to the fake EditText, so whichever answer field held focus loses it.
     */
    @Override
    public void loseFocus() {
        fake.requestFocus();
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.v(getClass().getSimpleName(), "onPause()");
    }

    /**
     * Needs both the location setting turned on and a coarse or fine location grant. On KitKat and
     * above, a missing LOCATION_MODE setting leaves the mode at 0, which is LOCATION_MODE_OFF, so
     * the result is false. Before KitKat, any non-empty allowed-providers string counts as on.
     */
    public boolean isLocationServicesAvailable(Context context) {
        int locationMode = 0;
        String locationProviders;
        boolean isAvailable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            isAvailable=(locationMode != Settings.Secure.LOCATION_MODE_OFF);

        }else{
            locationProviders=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isAvailable = !TextUtils.isEmpty(locationProviders);
        }
        boolean coarsePermissionCheck = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean finePermissionCheck = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        return  isAvailable && (coarsePermissionCheck || finePermissionCheck);
    }

    /**
     * Keeps the chooser state, so that onActivityCreated can restore it and onActivityResult can
     * rebuild the chooser if the fragment was recreated while another activity was showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("activity_result_over", isActivityResultOver);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        outState.putString("orig", originalFilePath);
        super.onSaveInstanceState(outState);
    }
    /**
     * Crop results with a URI go to handleCrop together with the raw result code, where success
     * and error are told apart.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);

            if (result != null) {
                Uri resultUri = result.getUri();
                if (resultUri != null)
                    handleCrop(resultCode, result.getUri());
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            // 291 and 294 are the image chooser's picture request codes
            if (requestCode == 291 || requestCode == 294) {
                // The chooser is rebuilt from the restored chooserType and filePath when the
                // fragment was recreated; submit then delivers the picture to onImageChosen or
                // onImagesChosen.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, intent);

            }
        }
    }
    /**
     * Unlike chooseImage, this sets EXTRA_ALLOW_MULTIPLE and reinitializes the chooser with the
     * saved path instead of calling choose().
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManagerFix(this, chooserType, true);
        Bundle extras = new Bundle();
        extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(extras);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }
    /**
     * Restores the fields written in onSaveInstanceState. "orig" is read only when
     * "activity_result_over" is present, since both are saved together.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                if (savedInstanceState.containsKey("chooser_type")) {
                    chooserType = savedInstanceState.getInt("chooser_type");
                }
                if (savedInstanceState.containsKey("media_path")) {
                    filePath = savedInstanceState.getString("media_path");
                }
                if (savedInstanceState.containsKey("activity_result_over")) {
                    isActivityResultOver = savedInstanceState.getBoolean("activity_result_over");
                    originalFilePath = savedInstanceState.getString("orig");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * On success, compresses the cropped image to at most 640x480 at quality 70 as WEBP into the
     * public Pictures directory. It then rotates the bitmap by the saved orientation, encodes it
     * to Base64 and shows the decoded result.
     */
    private void handleCrop(int resultCode, Uri fileUri) {
        if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = new Compressor.Builder(getActivity())
                        .setMaxWidth(640)
                        .setMaxHeight(480)
                        .setQuality(70)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath())
                        .build()
                        .compressToBitmap(fileUri);
                if(bitmap!= null) {
                    try {
                        // Orientation "6" turns the bitmap by 90 degrees, "8" by 270 and "3" by
                        // 180; any other value, including null, leaves it as it is.
                        if ("6".equalsIgnoreCase(orientation)) {
                            bitmap = rotate(bitmap, 90);
                        } else if ("8".equalsIgnoreCase(orientation)) {
                            bitmap = rotate(bitmap, 270);
                        } else if ("3".equalsIgnoreCase(orientation)) {
                            bitmap = rotate(bitmap, 180);
                        }
                        Log.v("DATA", "" + bitmap);
                        //rotate Bitmap and send the new bitmap to base64  getBase64ImageString function
                        base64 = getBase64ImageString(bitmap);
                        Toast.makeText(getContext(), "Image Selected", Toast.LENGTH_LONG).show();
                        upload.setText("Edit");
                        // The preview is decoded from the Base64 string itself, so the ImageView
                        // shows exactly what will be saved as personalImage.
                        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        imageView.setImageBitmap(decodedByte);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Toast.makeText(getContext(), R.string.error_getting_image, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Encodes the bitmap as PNG, which ignores the quality argument, and then as single-line
     * Base64 with NO_WRAP. A null bitmap gives "".
     */
    public String getBase64ImageString(Bitmap bm) {

        String encodeImage = "";
        if(bm != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            encodeImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        }

        return encodeImage;
    }
    /**
     * Reads the orientation from the original file before cropping. If the read fails, orientation
     * keeps its previous value. The crop window starts with zero padding, and the result returns
     * to this fragment's onActivityResult.
     */
    private void beginCropFromGallery(Uri source, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            e.printStackTrace();
        }
        CropImage.activity(source).setGuidelines(CropImageView.Guidelines.ON).setInitialCropWindowPaddingRatio(0)
                .start(getContext(), this);
    }

    /**
     * Posts the work to the UI thread, where it records that a result arrived, keeps the original
     * path and starts the crop.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isActivityResultOver = true;
                originalFilePath = image.getFilePathOriginal();
                beginCropFromGallery(Uri.fromFile(new File(image.getFilePathOriginal())), image.getFilePathOriginal());
            }
        });
    }

    /**
     * Shows the chooser's failure reason as a long toast on the UI thread.
     */
    @Override
    public void onError(final String reason) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), reason, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Only the first image is used; it is passed on to onImageChosen, which posts to the UI thread
     * again.
     */
    @Override
    public void onImagesChosen(final ChosenImages images) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onImageChosen(images.getImage(0));
            }
        });
    }
  /**
   * Returns false at the first item whose value is empty (unless it is a text field or an
   * image-upload item) or whose value contains the "- Select -" placeholder. For example, "-
   * Select -" alone gives false. A NullPointerException, such as from a null value or adapter,
   * makes it return true.
   */
  public boolean checkAllHasData() {
      try {
          for (int i = 0; i < adapter.getList().size(); i++) {
              if (adapter.getList().get(i).getValue().isEmpty() && !adapter.getList().get(i).getIsTextField() && !adapter.getList().get(i).getIsImageToupload()
                    ) {
                return false;
            } else if (adapter.getList().get(i).getValue().contains("- Select -")) {

                return false;
            }
        }
    } catch (NullPointerException e) {

          return true;
      }
      return true;
}

    /**
     * Saves the answers when the fragment goes away; if the adapter was never created, nothing is
     * saved.
     */
    @Override
    public void onDestroy() {
        JSONObject postDataParams = new JSONObject();

        if (adapter != null) {


            for (int i = 0; i < adapter.getList().size(); i++) {
                try {

                    // Height is saved as feet and inches joined by an apostrophe when the value
                    // has none yet. For example, value "5" and value2 "8" become "5'8".
                    if (adapter.getList().get(i).getJsonObejectName().equalsIgnoreCase("Height") && !adapter.getList().get(i).getValue().contains("'")) {
                        postDataParams.put(adapter.getList().get(i).getJsonObejectName()
                                , adapter.getList().get(i).getValue() + "'"
                                        + adapter.getList().get(i).getValue2());
                    } else {
                        postDataParams.put(adapter.getList().get(i).getJsonObejectName()
                                , adapter.getList().get(i).getValue());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only the second page carries the location, or "" when it is empty, and the Base64
            // photo.
            if (counter.equals("second")) {
                try {
                    postDataParams.put("location", (mLocation != null && !mLocation.isEmpty()) ? mLocation : "");
                    postDataParams.put("personalImage", base64);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Saved under "jsondata" plus counter, for example "jsondatasecond", URL-encoded,
                // or raw if encoding throws.
                mSharedPreferences.edit().putString("jsondata" + counter, URLEncoder.encode(postDataParams.toString(), "UTF-8")).apply();
            }catch (Exception e){
                mSharedPreferences.edit().putString("jsondata" + counter,postDataParams.toString()).apply();
            }

        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Marks the saved selections on questionsList and then hands the list to the adapter. A null
     * selection object dismisses the dialog and returns before anything is marked.
     */
    public void setData(JSONObject object) throws JSONException {

        if (object == null) {
            progressDialog.dismiss();
            return;
        }
            // A saved photo is decoded and shown at once, and base64 is kept so it is saved again
            // on destroy.
            if (object.has("personalImage")) {
                base64 = object.optString("personalImage");
                upload.setText("Edit");
                byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                imageView.setImageBitmap(decodedByte);
            }
            if (object.has("location")) {
                mLocation = object.optString("location");
            }
            for (int i = 0; i < questionsList.size(); i++) {
                // Besides keys present in the object, gender, stylingPreference and height are
                // always processed, because their values come from preferences or from a lowercase
                // key.
                if (object.has(questionsList.get(i).getJsonObejectName()) ||
                        questionsList.get(i).getJsonObejectName().equalsIgnoreCase("gender") ||
                        questionsList.get(i).getJsonObejectName().equalsIgnoreCase("stylingPreference") ||
                        questionsList.get(i).getJsonObejectName().equalsIgnoreCase("height")) {

                    // Selections are matched with contains on the stored comma-joined string. For
                    // example, "Blue,Red" marks both Blue and Red, and so would any option whose
                    // name appears inside a stored name.
                    if (questionsList.get(i).getIsColor()) {
                        for (int j = 0; j < questionsList.get(i).getColors().size(); j++) {
                            if (object.optString(questionsList.get(i).getJsonObejectName())

                                    .contains(questionsList.get(i).getColors().get(j).getName())) {
                                questionsList.get(i).getColors().get(j).setVisible(true);
                            }
                        }
                    } else if (questionsList.get(i).getIsImage()) {
                        for (int j = 0; j < questionsList.get(i).getImages().size(); j++) {
                            if (object.optString(questionsList.get(i).getJsonObejectName())
                                    .contains(questionsList.get(i).getImages().get(j).getUrl())) {
                                questionsList.get(i).getImagesFlag().set(j, true);
                            }
                        }
                    } else if (questionsList.get(i).getIsText()) {

                        for (int j = 0; j < questionsList.get(i).getAnswers().get(0).getQuestionAnswers().size(); j++) {
                            if (object.optString(questionsList.get(i).getJsonObejectName())
                                    .contains(questionsList.get(i).getAnswers().get(0).getQuestionAnswers().get(j))) {
                                questionsList.get(i).getAnswers().get(0).getSetFlag().set(j, true);
                            }
                            // For the location2 question, when a location was saved and the value
                            // under the lowercase key contains either listed text, the first
                            // answer is marked.
                            if (object.has("location")){
                                if (questionsList.get(i).getJsonObejectName().equalsIgnoreCase("location2")){
                                    if (object.optString(questionsList.get(i).getJsonObejectName().toLowerCase()).contains("usa")
                                            || object.optString(questionsList.get(i).getJsonObejectName().toLowerCase()).contains("United states")
                                            ){
                                        questionsList.get(i).getAnswers().get(0).getSetFlag().set(0, true);
                                    }
                                }
                            }
                        }
                    } else {
                        // Questions that are not color, image or text are only flagged as set;
                        // their value is assigned below.
                        questionsList.get(i).setSetFlag(true);
                    }

                    if (questionsList.get(i).getJsonObejectName().equalsIgnoreCase("height")) {
                        System.out.println(questionsList.get(i).getJsonObejectName());
                        // Splits the stored height on the apostrophe, so "5'8" gives value "5" and
                        // value2 "8", and "6" gives value "6" only. An empty first piece, as from
                        // "", makes it retry with the lowercase key.
                        String[] items = object.optString(questionsList.get(i).getJsonObejectName()).split("'");
                        System.out.println(items.length);
                        for (String item : items) {
                            System.out.println(item);
                        }
                        if (items.length == 0 || items[0].isEmpty()) {
                            System.out.println(questionsList.get(i).getJsonObejectName().toLowerCase());
                            items = object.optString(questionsList.get(i).getJsonObejectName().toLowerCase()).split("'");
                            System.out.println(items.length);
                            for (String item : items) {
                                System.out.println(item);
                            }
                        }
                        questionsList.get(i).setValue(items[0]);
                        questionsList.get(i).setSetFlag(true);
                        if (items.length > 1) {
                            questionsList.get(i).setValue(items[0]);
                            questionsList.get(i).setValue2(items[1]);
                        }

                    } else {
                        // gender and stylingPreference are filled from preferences, which getData
                        // and onStylingPrefrenceAndGenderChanged keep up to date.
                        if (questionsList.get(i).getJsonObejectName().equals("gender")){
                            questionsList.get(i).setValue(mSharedPreferences.getString("gender",""));
                        }else if (questionsList.get(i).getJsonObejectName().equals("stylingPreference")){
                            questionsList.get(i).setValue(mSharedPreferences.getString("stylingPreference",""));
                        }else{
                            questionsList.get(i).setValue(object.optString(questionsList.get(i).getJsonObejectName()));
                        }
                    }
                }
            }
            // The adapter gets the list only after every flag and value is set. A saved "male"
            // preference then trims the list and switches the flow through maleAct.
            adapter.updateList(questionsList);
            if (object.has("stylingPreference") && object.getString("stylingPreference").equalsIgnoreCase("male")){
                maleAct();

            }

        // Hides rather than dismisses the spinner, so the dialog can be dismissed later in
        // onDestroy.
        progressDialog.hide();
    }

    @Override
    public void onSoftKeyboardShow() {

    }

    /**
     * Moves focus to the list when the keyboard closes, so the field being edited loses focus.
     */
    @Override
    public void onSoftKeyboardHide() {
        recyclerView.requestFocus();
    }
}
