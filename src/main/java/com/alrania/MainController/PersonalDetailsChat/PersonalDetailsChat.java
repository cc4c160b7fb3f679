/*
 * Runs a chat-style questionnaire screen: it fetches header and gender-specific inner questions
 * from the server, posts each question into a vertical chat list and shows its answer controls in
 * a horizontal list below. Answers to header questions go straight into jsonToSend, inner answers
 * go into userSelection, and at the end userSelection is nested into jsonToSend and posted as a
 * create or update. Progress moves through moveToNextQuestion, which walks headerCount over
 * headerList first and then innerCount over innerList. Chat history, counters and answers are
 * cached in shared preferences so a later launch can resume the inner questions. A profile photo
 * step runs through an image chooser, a crop screen, EXIF rotation and Base64 encoding.
 */
package com.alrania.MainController.PersonalDetailsChat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaModel.StylingPreference;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.Controllers.Profile.SettingsController.PersonalDetails.NewQuestionniareFragment;
import com.alrania.MainController.PersonalDetailsChat.Image.Compressor;
import com.alrania.MainController.PersonalDetailsChat.Image.ImageChooserManagerFix;
import com.alrania.MainController.PersonalDetailsChat.Model.Color;
import com.alrania.MainController.PersonalDetailsChat.Model.QuestionAndAnswersList;
import com.alrania.MainController.PersonalDetailsChat.Model.QuestionsAndAnswersChatModel;
import com.alrania.R;
import com.alrania.Utils.WebViewActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailsChat extends Base implements RecyclerViewClickListener, ImageChooserListener {

    /**
     * Name of the private shared-preferences file that holds the resumable chat cache and
     * counters.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Request code that ties checkAndRequestPermissions to the matching branch in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Questions asked before the gender-specific ones; headerCount indexes it.
     */
    ArrayList<QuestionsAndAnswersChatModel> headerList = new ArrayList<>();
    /**
     * Gender-specific questions, parsed from maleQuestions or femaleQuestions; innerCount indexes
     * it and every proceed-button branch reads innerList.get(innerCount).
     */
    ArrayList<QuestionsAndAnswersChatModel> innerList = new ArrayList<>();
    /**
     * Stays true until the inner list is first parsed, so the first pass past the headers parses
     * innerList instead of incrementing innerCount.
     */
    boolean firstTime = true;
    /**
     * Outgoing request body: header answers sit at its top level and userSelection is nested under
     * the "userSelection" key just before submitting.
     */
    JSONObject jsonToSend = new JSONObject();
    /**
     * Inner-question answers keyed by each question's JSON object name.
     */
    JSONObject userSelection = new JSONObject();
    private LinearLayout subFooter;
    private NestedScrollView nestedScroll;
    private int chooserType;
    /**
     * bra keeps the first part of a two-step answer so the later braBand answer can be shown
     * joined to it.
     */
    private String gender, bra, locationCheck;
    private TextView proceedButton;
    private TextView skip2;
    private EditText textField;
    private Button skip;
    private JSONObject jsonObjectInner;
    /**
     * Index into headerList; moveToNextQuestion increments it on every call, so once the headers
     * are done it keeps growing past headerList.size().
     */
    private int headerCount;
    /**
     * Sent with the final post; onCreate picks "create_new" or "update" from whether the user
     * already answered the questionnaire.
     */
    private String formTask = "create_new";
    /**
     * Original path of the picked image, saved across recreation together with
     * isActivityResultOver.
     */
    private String originalFilePath;
    /**
     * Every entry currently shown in the chat, questions and answers alike; it is also what gets
     * cached to preferences.
     */
    private ArrayList<QuestionAndAnswersList> verticalList = new ArrayList<>();
    private RecyclerView verticalRecyclerView, horizontalRecyclerView;
    private VerticalChatAdapter verticalChatAdapter;
    private HorizontalChatAdapter horizontalChatAdapter;
    private int innerCount = 0;
    /**
     * itemsTemp collects multi-select image answers as a comma-terminated list such as "a,b,";
     * itemsToAddVertically keeps the matching gender values in the same format.
     */
    private String itemsTemp = "", itemsToAddVertically = "";
    /**
     * Read once from the static field when the activity object is created and passed to both
     * adapters.
     */
    private String imgPath = NewQuestionniareFragment.imgPath;
    private ImageChooserManagerFix imageChooserManager;
    /**
     * Path the image chooser returns; saved in onSaveInstanceState so a recreated chooser can be
     * reinitialized with it.
     */
    private String filePath;

    private boolean isActivityResultOver = false;
    /**
     * EXIF orientation value read from the original image before cropping and applied to the
     * cropped bitmap in handleCrop.
     */
    private String orientation;

    /**
     * Returns a new bitmap rotated by angle degrees around the origin; createBitmap sizes the
     * result to fit, so a 640x480 input turned 90 degrees comes back 480x640, with filtering on
     * for smoother pixels.
     */
    private static Bitmap rotate(Bitmap in, int angle) {
        int w = in.getWidth();
        int h = in.getHeight();
        Matrix mat = new Matrix();
        mat.postRotate(angle);
        return Bitmap.createBitmap(in, 0, 0, w, h, mat, true);
    }

    /**
     * Saves the chat list as JSON plus counters, gender, location and both answer objects, so
     * getAllChatQuestions can rebuild the same state later; apply() writes in the background.
     */
    public void createCachedArrayList(ArrayList<QuestionAndAnswersList> verticalList, int headerCount, int innerCount,
                                      String gender, String location) throws IOException {
        SharedPreferences settings = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<QuestionAndAnswersList>>() {
        }.getType();
        // The explicit TypeToken keeps Gson's element type for the generic list so it reads back
        // as QuestionAndAnswersList entries.
        String json = gson.toJson(verticalList, type);
        editor.putString("questionsAndAnswerCache90", json);
        editor.putInt("headerCount", headerCount);
        editor.putInt("innerCount", innerCount);
        editor.putString("gender", gender);
        editor.putString("locationSelection", location);
        editor.putString("jsonToSend", jsonToSend.toString());
        editor.putString("userSelection", userSelection.toString());
        editor.apply();
    }

    /**
     * Reads the cached chat list back; it never returns null, so callers can test isEmpty() to
     * choose between resuming and starting fresh.
     */
    private ArrayList<QuestionAndAnswersList> retriveCachedArrayList() {
        SharedPreferences settings = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        Gson gson = new Gson();
        ArrayList<QuestionAndAnswersList> finalList = null;
        String json = settings.getString("questionsAndAnswerCache90", "");
        try {
            finalList = gson.fromJson(json, new TypeToken<List<QuestionAndAnswersList>>() {
            }.getType());
        } catch (Exception ex) {

            // After this failure, finalList stays null and an empty list is returned, which sends
            // getAllChatQuestions down the fresh-start path.
            ex.printStackTrace();

            // The cache is unreadable, so reset the stored progress
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("innerCount", 0);
            editor.putInt("headerCount", 0);
            editor.putString("gender", "");
            // Storing empty strings here makes a later new JSONObject(getUserSelection()) throw,
            // which also triggers the counter reset in getAllChatQuestions.
            editor.putString("userSelection", "");
            editor.putString("jsonToSend", "");
            editor.apply();
        }
        // Gson returns null rather than a list when there is nothing to parse, so this guard also
        // covers a missing cache.
        if (finalList != null) {
            return finalList;
        } else {
            return new ArrayList<>();
        }
    }

    // Logs line by line, splitting long lines into chunks of at most 4000 characters
    public void log(String msg) {
        // Example: a 9000-character line with no newline is logged as 0-4000, 4000-8000 and
        // 8000-9000, then lineStart becomes 9001 and the outer loop ends; an empty message logs
        // nothing.
        int length = msg.length();
        int lineStart = 0;
        while (lineStart < length) {
            // Each pass handles one line, from lineStart up to the next newline or the end of the
            // message.
            int newline = msg.indexOf('\n', lineStart);
            if (newline == -1) {
                newline = length;
            }
            while (true) {
                // A chunk never crosses the newline and never exceeds 4000 characters.
                int end = Math.min(newline, lineStart + 4000);
                Log.d("OkHttp", msg.substring(lineStart, end));
                if (end >= newline) {
                    // Skips past the newline character itself, so it is never logged.
                    lineStart = end + 1;
                    break;
                }
                // The line is longer than 4000 characters, so the next chunk starts where this one
                // ended.
                lineStart = end;
            }
        }
    }

    /**
     * These getters read the values createCachedArrayList stored, with "" or 0 as defaults when
     * nothing was cached.
     */
    private String getLocationSelection() {
        SharedPreferences settings = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        return settings.getString("locationSelection", "");
    }

    private int getInnerCount() {
        SharedPreferences settings = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        return settings.getInt("innerCount", 0);
    }

    private int getHeaderCount() {
        SharedPreferences settings = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        return settings.getInt("headerCount", 0);
    }

    private String getGender() {
        SharedPreferences settings = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        return settings.getString("gender", "");
    }

    private String getJsonToSend() {
        SharedPreferences settings = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        return settings.getString("jsonToSend", "");
    }

    private String getUserSelection() {
        SharedPreferences settings = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        return settings.getString("userSelection", "");
    }

    /**
     * Jumps to the bottom of the chat each time the screen returns, and re-attaches the vertical
     * adapter with the current verticalList.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Posted so the scroll runs after layout, when the content height is known.
        nestedScroll.post(new Runnable() {
            @Override
            public void run() {
                nestedScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
        // findViewById() in onCreate normally sets this already; the block rebuilds the same slow
        // smooth-scrolling layout manager if it is missing.
        if (verticalRecyclerView == null) {
            verticalRecyclerView = (RecyclerView) findViewById(R.id.verticalRecyclerView);
            LinearLayoutManager linearLLM = new LinearLayoutManager(this) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(PersonalDetailsChat.this) {
                        private static final float SPEED = 400f;

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            return SPEED / displayMetrics.densityDpi;
                        }

                    };
                    smoothScroller.setTargetPosition(position);
                    startSmoothScroll(smoothScroller);
                }
            };
            verticalRecyclerView.setLayoutManager(linearLLM);
        }

        if (verticalChatAdapter == null) {
            verticalChatAdapter = new VerticalChatAdapter(verticalList, getUser().getFirstName(), imgPath,
                    this, getBaseContext());
        } else {
            verticalChatAdapter.setList(verticalList);
        }
        verticalRecyclerView.setAdapter(verticalChatAdapter);
        // getItemCount() is one past the last index, which brings the newest entry into view.
        verticalRecyclerView.scrollToPosition(verticalChatAdapter.getItemCount());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_details_chat_activity);
        findViewById();
        setListners();

        if (getUser().getRespondedToQuestionnaire() == 0) {
            formTask = "create_new";
        } else {
            formTask = "update";
        }
        getAllChatQuestions();
    }

    private void getAllChatQuestions() {
        // Fetches the question set; the response callback either resumes from the preference cache
        // or starts from the header questions.
        HttpPost http = AlraniaPostRequestFactory.getAllChatQuestions(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken());
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    log(response.toString());
                    // Any response other than "1" is ignored, which leaves the chat empty.
                    if (response.getString("response").equals("1")) {
                        jsonObjectInner = response.getJSONObject("questions");
                        verticalList = retriveCachedArrayList();
                        // A non-empty cache means the header phase was already finished, since
                        // onSaveInstanceState caches only after all header questions, so the code
                        // restores counters and goes straight to inner questions.
                        if (!verticalList.isEmpty()) {
                            verticalChatAdapter.setList(verticalList);
                            verticalRecyclerView.scrollToPosition(verticalChatAdapter.getItemCount());
                            locationCheck = getLocationSelection();
                            innerCount = getInnerCount();
                            headerCount = getHeaderCount();
                            gender = getGender();
                            try {
                                // Restores the saved location on the user object and marks the
                                // location as inside the USA for the resumed session.
                                getUser().setUserLocation(locationCheck);
                                getUser().setIsLocationUsa("Yes");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // If the saved answers can't be parsed, both counters and the chat
                                // list are reset so the inner questions start over.
                                jsonToSend = new JSONObject(getJsonToSend());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                innerCount = 0;
                                headerCount = 0;
                                verticalList = new ArrayList<>();
                                locationCheck = "";
                            }
                            try {
                                userSelection = new JSONObject(getUserSelection());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                jsonToSend = new JSONObject();
                                innerCount = 0;
                                headerCount = 0;
                                verticalList = new ArrayList<>();
                                locationCheck = "";
                            }
                            // Rebuilds innerList for the restored gender and re-shows the current
                            // inner question without adding it to the chat again.
                            parseInnerQuestionsCached();
                        } else {
                            // No cache, so the run starts with header question headerCount, which
                            // is 0 on a fresh launch.
                            parseApi(jsonObjectInner);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError("Error retrieving questions");
            }
        };
        //make request.
        AlraniaServiceManager myRequest = new AlraniaServiceManager(http, listener, errorListener, this);
        myRequest.executePost();
    }

    /**
     * Hides the continue button and its footer while a hardware keyboard is out and shows them
     * again when it is put away; both stay untouched before the views exist.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            if (proceedButton != null) {
                proceedButton.setVisibility(View.GONE);
                subFooter.setVisibility(View.GONE);
            }
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            if (proceedButton != null) {
                subFooter.setVisibility(View.VISIBLE);
                proceedButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListners() {
        // The skip button opens the how-it-works page in a web view, and only when there is an
        // internet connection.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInternetConnection()) {
                    Intent intent = new Intent(PersonalDetailsChat.this, WebViewActivity.class);
                    intent.putExtra("URL", getUser().getCmsData().getHowItWorks());
                    startActivity(intent);
                }
            }
        });

        // Handles Continue for the current inner question; the branch order matters because a
        // question can carry several type flags and only the first matching branch runs.
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi-select image question: itemsTemp, filled by onImageViewClicked, must hold
                // at least one pick.
                if (innerList.get(innerCount).getIsImage() && !innerList.get(innerCount).getSingle()) {
                    if (itemsTemp.isEmpty()) {
                        Toast.makeText(PersonalDetailsChat.this, "Please select an answer", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The comma-terminated list is stored as is, for example "a,b,".
                    insertIntoJson(itemsTemp, innerList.get(innerCount).getJsonObejectName());
                    verticalList.add(new QuestionAndAnswersList(itemsTemp, 4));
                    // Clears the selection buffers so the next multi-select question starts empty.
                    itemsTemp = "";
                    itemsToAddVertically = "";
                    hideProccedButtonAndReturnWeight();
                    updateVerticalList();
                } else if (textField.getVisibility() == View.VISIBLE) {


                    String textResponse = "";
                    try {
                        // The answer is stored URL-encoded and shown decoded, e.g. "New York" is
                        // stored as "New+York" and shown as "New York".
                        textResponse = URLEncoder.encode(textField.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        textResponse = textField.getText().toString();
                    }
                    insertIntoJson(textResponse, innerList.get(innerCount).getJsonObejectName());
                    // An empty answer is still stored, as an empty string, but adds no chat entry.
                    if (!textField.getText().toString().isEmpty()) {
                        try {
                            verticalList.add(new QuestionAndAnswersList(URLDecoder.decode(textResponse, "UTF-8"), 1));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            verticalList.add(new QuestionAndAnswersList(textResponse, 1));
                        }

                    }
                    updateVerticalList();
                    hideProccedButtonAndTextfield();
                } else if (innerList.get(innerCount).getIsImageToupload()) {
                    // Runtime permissions exist from Android 6.0 (API 23); below that the picker
                    // opens directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkAndRequestPermissions()) {
                            chooseImage();
                        }
                    } else {
                        chooseImage();
                    }
                } else if (innerList.get(innerCount).getIsColor()) {

                    List<Color> colorList = new ArrayList<>();
                    String temp = "";
                    for (int i = 0; i < horizontalChatAdapter.returnObject().getColors().size(); i++) {
                        if (horizontalChatAdapter.returnObject().getColors().get(i).isVisible()) {
                            Color color = new Color();
                            color.setHexCode(horizontalChatAdapter.returnObject().getColors().get(i).getHexCode());
                            colorList.add(color);
                            temp = temp + (temp.isEmpty() ? "" : ",") + horizontalChatAdapter.returnObject().getColors().get(i).getName();
                        }
                    }
                    if (temp.isEmpty()) {
                        Toast.makeText(PersonalDetailsChat.this, "Please select an answer", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!innerList.get(innerCount).getIsImageToupload()) {
                        insertIntoJson(temp, innerList.get(innerCount).getJsonObejectName());
                        verticalList.add(new QuestionAndAnswersList(colorList));
                        updateVerticalList();
                    } else {
                        skip2.setVisibility(View.GONE);
                    }
                    hideProccedButtonAndReturnWeight();
                } else if (innerList.get(innerCount).getIsDropDown() && innerList.get(innerCount).getJsonObejectName().contains("heightAndWeight")) {
                    for (int i = 0; i < horizontalChatAdapter.getDropDownList().length; i++) {
                        System.out.println(horizontalChatAdapter.getDropDownList()[i]);
                        if (horizontalChatAdapter.getDropDownList()[i].equals("- Select -") || horizontalChatAdapter.getDropDownList()[i].isEmpty()) {
                            Toast.makeText(PersonalDetailsChat.this, "Please select an answer.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // For values 5, 7 and 140 this stores "5'7" under "height" and "Height", 5
                    // under "Ft", 7 under "In", 140 under "Lbs" and "weight", and shows "Height:
                    // 5'7" then "Weight: 140" in the chat.
                    insertIntoJson(horizontalChatAdapter.getDropDownList()[0]
                            + "'" +
                            horizontalChatAdapter.getDropDownList()[1], "height");

                    insertIntoJson(horizontalChatAdapter.getDropDownList()[0]
                            + "'" +
                            horizontalChatAdapter.getDropDownList()[1], "Height");

                    insertIntoJson(horizontalChatAdapter.getDropDownList()[0], "Ft");
                    insertIntoJson(horizontalChatAdapter.getDropDownList()[1], "In");
                    insertIntoJson(horizontalChatAdapter.getDropDownList()[2], "Lbs");
                    insertIntoJson(horizontalChatAdapter.getDropDownList()[2], "weight");
                    String temp = "Height: " + horizontalChatAdapter.getDropDownList()[0] + "'" + horizontalChatAdapter.getDropDownList()[1] + "\n";
                    temp = temp + "Weight: " + horizontalChatAdapter.getDropDownList()[2];

                    verticalList.add(new QuestionAndAnswersList(temp, 1));
                    updateVerticalList();
                    hideProccedButtonAndReturnWeight();
                } else if (innerList.get(innerCount).getIsDropDown() && (innerList.get(innerCount).getJsonObejectName().equalsIgnoreCase("waistSize")
                        || innerList.get(innerCount).getJsonObejectName().equalsIgnoreCase("hipSize"))) {
                    for (int i = 0; i < horizontalChatAdapter.getDropDownList().length; i++) {
                        System.out.println(horizontalChatAdapter.getDropDownList()[i]);
                        if (horizontalChatAdapter.getDropDownList()[i].equals("- Select -") || horizontalChatAdapter.getDropDownList()[i].isEmpty()) {
                            Toast.makeText(PersonalDetailsChat.this, "Please select an answer.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }


                    insertIntoJson(horizontalChatAdapter.getDropDownList()[0], innerList.get(innerCount).getJsonObejectName());

                    StringBuilder temp = new StringBuilder("");
                    // The answer list must have at least as many entries as the dropdown values;
                    // the values are joined with no separator for the chat text.
                    for (int i = 0; i < horizontalChatAdapter.getDropDownList().length; i++) {
                        temp.append(horizontalChatAdapter.getDropDownList()[i]);
                        insertIntoJson(horizontalChatAdapter.getDropDownList()[i], innerList.get(innerCount).getAnswers().get(i).getName());
                    }
                    verticalList.add(new QuestionAndAnswersList(temp.toString(), 1));
                    updateVerticalList();
                    hideProccedButtonAndReturnWeight();
                } else if (innerList.get(innerCount).getIsDropDown()) {
                    for (int i = 0; i < horizontalChatAdapter.getDropDownList().length; i++) {
                        System.out.println(horizontalChatAdapter.getDropDownList()[i]);
                        if (horizontalChatAdapter.getDropDownList()[i].equals("- Select -") || horizontalChatAdapter.getDropDownList()[i].isEmpty()) {
                            Toast.makeText(PersonalDetailsChat.this, "Please select an answer.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    StringBuilder temp = new StringBuilder("");
                    for (int i = 0; i < horizontalChatAdapter.getDropDownList().length; i++) {
                        String tempQuestion = (innerList.get(innerCount).getAnswers().get(i).getName() != null && !innerList.get(innerCount).getAnswers().get(i).getName().isEmpty())
                                ? innerList.get(innerCount).getAnswers().get(i).getName()
                                : innerList.get(innerCount).getJsonObejectName();
                        temp.append("\n ");
                        temp.append(tempQuestion);
                        temp.append(": ");
                        temp.append(horizontalChatAdapter.getDropDownList()[i]);
                        insertIntoJson(horizontalChatAdapter.getDropDownList()[i], innerList.get(innerCount).getAnswers().get(i).getName());
                    }
                    verticalList.add(new QuestionAndAnswersList(temp.toString(), 1));
                    updateVerticalList();
                    hideProccedButtonAndReturnWeight();
                } else if (innerList.get(innerCount).getIsCheckBox()) {
                    String temp = "";
                    for (int i = 0; i < horizontalChatAdapter.getCheckBoxList().length; i++) {
                        if (horizontalChatAdapter.getCheckBoxList()[i]) {
                            temp = temp + (temp.isEmpty() ? "" : ",") + innerList.get(innerCount).getAnswers().get(0).getQuestionAnswers().get(i);
                        }
                    }
                    if (temp.isEmpty()) {
                        Toast.makeText(PersonalDetailsChat.this, "Please select an answer", Toast.LENGTH_LONG).show();
                        return;
                    }
                    insertIntoJson(temp, innerList.get(innerCount).getJsonObejectName());
                    verticalList.add(new QuestionAndAnswersList(temp, 1));
                    updateVerticalList();
                    hideProccedButtonAndReturnWeight();
                }
                // Reached only when no branch returned early; clears the answer row so a stale
                // control can't be tapped again.
                updateHorizontalList(new QuestionsAndAnswersChatModel(), false);
                // Image upload advances from handleCrop instead, once the cropped image is ready.
                if (!innerList.get(innerCount).getIsImageToupload()) {
                    moveToNextQuestion(false);
                }
            }
        });
    }

    /**
     * Parses the header questions and shows header question headerCount; once every header is used
     * up it switches to the inner questions.
     */
    private void parseApi(JSONObject jsonObject) {
        try {
            JSONArray questionArray = jsonObject.getJSONArray("headerQuestions");
            final Gson gson = new GsonBuilder().create();
            headerList = gson.fromJson(String.valueOf(questionArray), new TypeToken<ArrayList<QuestionsAndAnswersChatModel>>() {
            }.getType());

            if (headerCount < headerList.size()) {
                verticalList.add(new QuestionAndAnswersList(headerList.get(headerCount).getQuestion(), 0));
                updateVerticalList();
                updateHorizontalList(headerList.get(headerCount), true);
                // A header question without answers is only a message, so the flow moves on by
                // itself.
                if (!headerList.get(headerCount).getHasAnswers()) {
                    updateVerticalList();
                    moveToNextQuestion(false);
                }
            } else {
                parseInnerQuestions();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the gallery picker; the result comes back through onActivityResult, which hands it to
     * the chooser, which then calls onImageChosen.
     */
    private void chooseImage() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManagerFix(this,
                ChooserType.REQUEST_PICK_PICTURE, true);
        Bundle b = new Bundle();
        imageChooserManager.setExtras(b);
        imageChooserManager.setImageChooserListener(this);
        // Removes files left by earlier picks before starting a new one.
        imageChooserManager.clearOldFiles();
        try {
            // The returned path is kept in filePath so onSaveInstanceState can save it if the
            // activity is recreated while the picker is open.
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if camera and external-storage permissions are both held; otherwise it
     * requests the missing ones and returns false, and onRequestPermissionsResult opens the picker
     * after the grant.
     */
    private boolean checkAndRequestPermissions() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Shows a question's answer controls in the horizontal list, creating the adapter first if it
     * doesn't exist yet.
     */
    private void updateHorizontalList(QuestionsAndAnswersChatModel questionsAndAnswersChatModel, boolean isHeader) {
        if (horizontalChatAdapter == null) {
            iniateHorizontalList();
        }
        // For dropdowns, "- Select -" is put first in each answer's options, changing the model's
        // lists in place; the Continue handler rejects this value as "no choice made".
        if (questionsAndAnswersChatModel.getIsDropDown()) {
            for (int i = 0; i < questionsAndAnswersChatModel.getAnswers().size(); i++) {
                List<String> answerList = new ArrayList<>();
                answerList.add("- Select -");
                answerList.addAll(questionsAndAnswersChatModel.getAnswers().get(i).getQuestionAnswers());
                questionsAndAnswersChatModel.getAnswers().get(i).setQuestionAnswers(answerList);
            }
        }
        horizontalChatAdapter.updateAnswers(questionsAndAnswersChatModel, isHeader);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<>();
                // Both start at 0, the value of PERMISSION_GRANTED, so a permission that wasn't in
                // this request, because it was already held, counts as granted.
                perms.put(Manifest.permission.CAMERA, 0);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        chooseImage();
                    }
                }

            }
            break;

            default:
                break;
        }
    }

    /**
     * Sends the current verticalList to the adapter and scrolls the chat to its end.
     */
    private void updateVerticalList() {
        if (verticalChatAdapter == null) {
            iniateVerticalList();
        }
        verticalChatAdapter.updateList(verticalList);
        // Targets getItemCount(), one past the last index, so the newest message scrolls fully
        // into view.
        verticalRecyclerView.smoothScrollToPosition(verticalChatAdapter.getItemCount());
        // The outer scroll view is also moved to the bottom after layout, because the inner
        // RecyclerView has nested scrolling turned off and is scrolled by it.
        nestedScroll.post(new Runnable() {
            @Override
            public void run() {
                nestedScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Starts the answer row with an empty model; updateHorizontalList later fills it with each
     * question's answers.
     */
    private void iniateHorizontalList() {

        horizontalChatAdapter = new HorizontalChatAdapter(new QuestionsAndAnswersChatModel(), this, imgPath);
        horizontalRecyclerView.setAdapter(horizontalChatAdapter);
    }

    private void iniateVerticalList() {
        verticalChatAdapter = new VerticalChatAdapter(new ArrayList<QuestionAndAnswersList>(), getUser().getFirstName(), imgPath,
                this, getBaseContext());
        verticalRecyclerView.setAdapter(verticalChatAdapter);
    }

    /**
     * Binds every view and creates both adapters; it must run before any callback touches the
     * lists or buttons.
     */
    private void findViewById() {
        nestedScroll = (NestedScrollView) findViewById(R.id.nestedScroll);
        subFooter = (LinearLayout) findViewById(R.id.subFooter);
        verticalRecyclerView = (RecyclerView) findViewById(R.id.verticalRecyclerView);
        // Smooth scrolls run at 400 / densityDpi milliseconds per pixel, e.g. 1 ms per pixel at
        // 400 dpi and 1.25 ms at 320 dpi, so the speed looks the same across densities.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(PersonalDetailsChat.this) {
                    private static final float SPEED = 400f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return SPEED / displayMetrics.densityDpi;
                    }

                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        verticalRecyclerView.setLayoutManager(linearLayoutManager);
        verticalRecyclerView.setNestedScrollingEnabled(false);
        iniateVerticalList();
        horizontalRecyclerView = (RecyclerView) findViewById(R.id.horizontalRecyclerView);
        // One horizontal row; moveToNextQuestion switches to a vertical list only for the question
        // with id 100.
        horizontalRecyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        horizontalRecyclerView.setHasFixedSize(true);
        horizontalRecyclerView.setNestedScrollingEnabled(false);
        iniateHorizontalList();
        proceedButton = (TextView) findViewById(R.id.proceedButton);
        skip2 = (TextView) findViewById(R.id.skip2);
        textField = (EditText) findViewById(R.id.editText);
        skip = (Button) findViewById(R.id.skip);
    }

    /**
     * Header answers go straight into the top level of the request body.
     */
    private void insertIntoJsonHeader(String data, String object) {
        try {
            jsonToSend.put(object, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null answer becomes "" because JSONObject.put with a null value removes the key instead of
     * storing it.
     */
    private void insertIntoJson(String data, String object) {
        try {
            data = data == null ? "" : data;
            userSelection.put(object, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewClicked(View view, String userSelection, String objectName, boolean isHeader) {
        if (isHeader) {
            insertIntoJsonHeader(userSelection, objectName);
        } else {
            insertIntoJson(userSelection, objectName);
        }
        // The "bra" answer is only held for the following braBand question: nothing is echoed and
        // the answer row isn't cleared.
        if (objectName.equals("bra")) {
            bra = userSelection;
            moveToNextQuestion(false);
            return;
        } else if (objectName.equals("braBand")) {
            // Only the displayed text is joined: with bra "X" and band "Y" the chat shows "XY",
            // while the stored braBand value stays "Y".
            userSelection = bra + userSelection;
        } else if (objectName.equalsIgnoreCase("location2") && userSelection.equalsIgnoreCase("no")) {
            verticalList.add(new QuestionAndAnswersList("Sorry !>.<! we would love to style you but at this time we can only ship locally in the US. Stay connected, we’ll be opening up soon in other countries. For now, you can check out styles from around the world and share your own fashionable posts. Guess what, you can still become a Alrania Star! Showcase your style to the world of Fashionistas! %E2%9D%A4", 0));
            innerCount = innerList.size() - 1;
            updateVerticalList();
            moveToNextQuestion(false);
            getUser().setIsLocationUsa("no");
        } else if (objectName.equalsIgnoreCase("location2") && userSelection.equalsIgnoreCase("yes")) {
            getUser().setIsLocationUsa("yes");
        }
        // Clears the answer row before echoing the choice so it can't be tapped twice.
        updateHorizontalList(new QuestionsAndAnswersChatModel(), true);
        verticalList.add(new QuestionAndAnswersList(userSelection, 1));
        updateVerticalList();
        moveToNextQuestion(false);
    }

    @Override
    public void onImageViewClicked(View imageView, String userSelection, String gender, String objectName, boolean isHeader, boolean isSingle) {
        if (isSingle) {
            if (objectName.equals("stylingPreference")) {
                this.gender = gender;
                // The chosen gender is kept both here and on the user's styling preference;
                // parseInnerQuestions uses this.gender to choose the male or female question set.
                getUser().getStylingPreference().setStylingGender(this.gender);
            }
            if (isHeader) {
                // Header answers store the gender value, while inner answers store userSelection.
                insertIntoJsonHeader(gender, objectName);
            } else {
                insertIntoJson(userSelection, objectName);
            }
            verticalList.add(new QuestionAndAnswersList(userSelection, 2));
            updateVerticalList();
            updateHorizontalList(new QuestionsAndAnswersChatModel(), false);
            moveToNextQuestion(false);
        } else {
            // Both sides get a leading comma so only whole items match: with itemsTemp "a,b,",
            // tapping "a" finds ",a," and leaves "b,", while tapping "ba" finds nothing and
            // appends "ba,".
            if (("," + itemsTemp).contains("," + userSelection + ",")) {
                itemsTemp = ("," + itemsTemp).replace("," + userSelection + ",", ",").substring(1);
                itemsToAddVertically = itemsToAddVertically.replace(gender + ",", "");
            } else {
                itemsTemp = itemsTemp + userSelection + ",";
                itemsToAddVertically = itemsToAddVertically + gender + ",";
            }
        }
    }

    @Override
    public void onCheckBoxClicked() {
        System.out.println(" i was clicked");

        horizontalRecyclerView.post(new Runnable() {
            public void run() {
                horizontalChatAdapter.changeCheckboxes();
            }
        });

    }

    /**
     * Moves the flow forward: headers first, then inner questions, skipping answerless ones by
     * recursion, until the Finish button appears; ignoreCountIncrement re-shows the current inner
     * question when resuming from cache, without counting up or repeating its text.
     */
    private void moveToNextQuestion(boolean ignoreCountIncrement) {
        // Incremented on every call, even in the inner phase, so headerCount stays at or above
        // headerList.size() after the headers.
        headerCount++;

        if (headerCount < headerList.size()) {
            verticalList.add(new QuestionAndAnswersList(headerList.get(headerCount).getQuestion(), 0));
            updateVerticalList();
            updateHorizontalList(headerList.get(headerCount), true);
            if (!headerList.get(headerCount).getHasAnswers()) {
                moveToNextQuestion(false);
            }
        } else {
            // The first time past the headers, innerList hasn't been parsed yet, so it is parsed
            // here and question 0 is shown without incrementing.
            if (innerCount == 0 && firstTime) {
                parseInnerQuestions();
            } else {
                if (!ignoreCountIncrement) {
                    innerCount++;
                }
                if (innerCount < innerList.size()) {
                    // Question id 100 gets a vertical list for its answers; every other question
                    // uses the single horizontal row.
                    if (innerList.get(innerCount).getId() == 100) {
                        horizontalRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                    } else {
                        horizontalRecyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
                    }

                    // Questions with empty text add no chat entry; a question that carries an
                    // image is posted with its first image URL.
                    if (!innerList.get(innerCount).getQuestion().isEmpty() && !ignoreCountIncrement) {
                        if (innerList.get(innerCount).isHasImage()) {
                            verticalList.add(new QuestionAndAnswersList(innerList.get(innerCount).getQuestion(),
                                    innerList.get(innerCount).getImages().get(0).getUrl()));
                        } else {
                            verticalList.add(new QuestionAndAnswersList(innerList.get(innerCount).getQuestion(), 0));
                        }
                        updateVerticalList();
                    }
                    updateHorizontalList(innerList.get(innerCount), false);
                    // Answerless questions advance straight away; the others pick how the Continue
                    // button looks from their type flag.
                    if (!innerList.get(innerCount).getHasAnswers()) {
                        moveToNextQuestion(false);
                    } else if (innerList.get(innerCount).getIsTextField()) {

                        showProccedButtonAndTextField();
                    } else if (innerList.get(innerCount).getIsColor() || innerList.get(innerCount).getIsDropDown()
                            || innerList.get(innerCount).getIsCheckBox()) {
                        skip2.setVisibility(View.GONE);
                        proceedButton.setText("Continue");
                        showProccedButtonAndChangeWeight();
                    } else if (innerList.get(innerCount).getIsImageToupload()) {
                        proceedButton.setText(R.string.select_image);
                        // Lets the user skip the photo; this calls moveToNextQuestion(false)
                        // directly, so the step is left without an answer.
                        skip2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moveToNextQuestion(false);
                            }
                        });
                        skip2.setVisibility(View.VISIBLE);
                        showProccedButtonAndChangeWeight();
                    } else if (innerList.get(innerCount).getIsImage() && !innerList.get(innerCount).getSingle()) {
                        proceedButton.setText("Continue");
                        showProccedButtonAndChangeWeight();
                    }
                } else {
                    // Past the last inner question: the answer row is hidden and the proceed
                    // listener is replaced so the button submits the whole questionnaire.
                    firstTime = false;
                    skip2.setVisibility(View.GONE);
                    horizontalRecyclerView.setVisibility(View.GONE);
                    showProccedButtonAndChangeWeight();
                    proceedButton.setText("Finish");
                    proceedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendAndFinishActivity();
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the final body and posts it; success removes the cached chat and returns RESULT_OK to
     * the caller.
     */
    private void sendAndFinishActivity() {

        try {

            // With no inner answers at all, location2 is sent as "no".
            if (userSelection.length() == 0) {
                userSelection.put("location2", "no");
            }
            jsonToSend.put("userSelection", userSelection);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpPost http = AlraniaPostRequestFactory.postQuestionnaireResponse(formTask, getUser().getUserId(), getUser().getAuthKey(),
                jsonToSend.toString(), "1");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("response").equals("1")) {
                        // Only the cached chat list is removed; the counters and answer strings
                        // stay in preferences.
                        getSharedPreferences(MyPREFERENCES, MODE_PRIVATE).edit().remove("questionsAndAnswerCache90").apply();
                        getUser().setRespondedToQuestionnaire(1);
                        Toast.makeText(PersonalDetailsChat.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        Intent sendBackIntent = new Intent();
                        setResult(RESULT_OK, sendBackIntent);
                        finish();
                    } else {
                        // A response other than "1" still marks the questionnaire as answered and
                        // closes the screen.
                        getUser().setRespondedToQuestionnaire(1);
                        Intent sendBackIntent = new Intent();
                        setResult(RESULT_OK, sendBackIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    Intent sendBackIntent = new Intent();
                    setResult(RESULT_OK, sendBackIntent);
                    finish();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error with a null message or "FAILED INTERNET" leaves the screen open, so the
                // Finish button can be tapped again; any other error marks the questionnaire
                // unanswered and closes.
                if (error.getMessage() != null && !error.getMessage().equals("FAILED INTERNET")) {
                    getUser().setRespondedToQuestionnaire(0);
                    Intent sendBackIntent = new Intent();
                    setResult(RESULT_OK, sendBackIntent);
                    finish();
                    handleError("Error while submitting personal details");
                }
            }
        };
        //make request.
        AlraniaServiceManager myRequest = new AlraniaServiceManager(http, listener, errorListener, this);
        myRequest.executePost();
    }

    /**
     * Shows the Continue button together with its footer; the two are always toggled together.
     */
    private void showProccedButtonAndChangeWeight() {
        proceedButton.setVisibility(View.VISIBLE);
        subFooter.setVisibility(View.VISIBLE);
    }

    private void hideProccedButtonAndReturnWeight() {
        proceedButton.setVisibility(View.GONE);
        subFooter.setVisibility(View.GONE);
    }

    /**
     * Animates the text field and button out, then gives the chat bottom padding and brings the
     * answer row back.
     */
    private void hideProccedButtonAndTextfield() {
        Animation animationDown = AnimationUtils.loadAnimation(this,
                R.anim.bottom_down);
        proceedButton.startAnimation(animationDown);
        hideProccedButtonAndReturnWeight();
        proceedButton.setVisibility(View.GONE);
        subFooter.setVisibility(View.GONE);
        textField.startAnimation(animationDown);
        textField.setVisibility(View.GONE);
        verticalRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.paddingSize));
        horizontalRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Text questions use the text field in place of the answer row; the chat padding is removed
     * while the field is shown.
     */
    private void showProccedButtonAndTextField() {
        verticalRecyclerView.setPadding(0, 0, 0, 0);
        Animation animationUp = AnimationUtils.loadAnimation(this,
                R.anim.bottom_up);
        proceedButton.startAnimation(animationUp);
        subFooter.setVisibility(View.VISIBLE);
        proceedButton.setVisibility(View.VISIBLE);
        proceedButton.setText("Continue");
        skip2.setVisibility(View.GONE);
        textField.startAnimation(animationUp);
        textField.setVisibility(View.VISIBLE);
        horizontalRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Resumes from the cache: rebuilds innerList for the restored gender, stores it as the styling
     * preference, then calls moveToNextQuestion(true) to re-show question innerCount.
     */
    private void parseInnerQuestionsCached() {
        try {
            StylingPreference preFerance = new StylingPreference();
            JSONArray innerJsonArray;
            // Any gender other than "Male", including an empty one, selects the female questions.
            if (gender != null && gender.equalsIgnoreCase("Male")) {
                innerJsonArray = jsonObjectInner.getJSONArray("maleQuestions");
            } else {
                innerJsonArray = jsonObjectInner.getJSONArray("femaleQuestions");
            }
            preFerance.setStylingGender(gender.toLowerCase());
            getUser().setStylingPreference(preFerance);
            final Gson gson = new GsonBuilder().create();
            innerList = gson.fromJson(String.valueOf(innerJsonArray), new TypeToken<ArrayList<QuestionsAndAnswersChatModel>>() {
            }.getType());
            moveToNextQuestion(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * firstTime is cleared first so that moveToNextQuestion increments innerCount from now on.
     */
    private void parseInnerQuestions() {
        firstTime = false;
        try {
            JSONArray innerJsonArray;
            if (gender != null && gender.equalsIgnoreCase("Male")) {
                innerJsonArray = jsonObjectInner.getJSONArray("maleQuestions");
            } else {
                innerJsonArray = jsonObjectInner.getJSONArray("femaleQuestions");
            }
            final Gson gson = new GsonBuilder().create();
            innerList = gson.fromJson(String.valueOf(innerJsonArray), new TypeToken<ArrayList<QuestionsAndAnswersChatModel>>() {
            }.getType());
            // Posts inner question innerCount, which is 0 on the normal path, and either shows its
            // answers or moves past it if it has none.
            verticalList.add(new QuestionAndAnswersList(innerList.get(innerCount).getQuestion(), 0));
            updateVerticalList();
            if (!innerList.get(innerCount).getHasAnswers()) {
                moveToNextQuestion(false);
            } else {
                updateHorizontalList(innerList.get(innerCount), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("activity_result_over", isActivityResultOver);
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        outState.putString("orig", originalFilePath);
        try {
            if (headerCount >= headerList.size()) {
                createCachedArrayList(verticalList, headerCount, innerCount, gender, locationCheck);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Restores what the image chooser needs to finish after recreation; orig is read with
        // activity_result_over because both are always saved together.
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
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (result != null) {
                Uri resultUri = result.getUri();
                if (resultUri != null) {
                    handleCrop(resultCode, resultUri);
                }
            }

        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE
                    || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                // The chooser is null if the activity was recreated while picking, so it is
                // rebuilt from the saved chooserType and filePath first.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                imageChooserManager.submit(requestCode, data);
            }
        }
    }

    /**
     * Rebuilds the chooser after recreation and points it at the saved path so submit can find the
     * picked file.
     */
    private void reinitializeImageChooser() {

        imageChooserManager = new ImageChooserManagerFix(this,
                chooserType, true);
        Bundle b = new Bundle();
        b.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserManager.setExtras(b);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);

    }

    /**
     * Compresses the cropped image, rotates it by the saved EXIF orientation, encodes it, records
     * it as personalImage and moves on; a crop error only shows a toast.
     */
    private void handleCrop(int resultCode, Uri result) {
        if (resultCode == Activity.RESULT_OK) {
            // Scaled to at most 640x480 and written as WEBP at quality 70 into the public Pictures
            // directory.
            Bitmap bitmap = new Compressor.Builder(this)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(70)
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath()).build()
                    .compressToBitmap(result);
            if (bitmap != null) {

                try {
                    // Images without an EXIF orientation tag are kept as they are
                    if ("6".equalsIgnoreCase(orientation)) {
                        bitmap = rotate(bitmap, 90);
                    } else if ("8".equalsIgnoreCase(orientation)) {
                        bitmap = rotate(bitmap, 270);
                    } else if ("3".equalsIgnoreCase(orientation)) {
                        bitmap = rotate(bitmap, 180);

                    }
                    Log.v("DATA", "" + bitmap);

                    String imageData = getBase64ImageString(bitmap);
                    verticalList.add(new QuestionAndAnswersList(imageData, 3));

                    insertIntoJson(imageData, "personalImage");
                    // Adding 2 here and 1 more in moveToNextQuestion makes the flow go on three
                    // positions, e.g. from index 5 to index 8.
                    innerCount = innerCount + 2;
                    moveToNextQuestion(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Toast.makeText(this, R.string.error_getting_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns "" for a null bitmap; otherwise a single-line Base64 PNG, since NO_WRAP adds no line
     * breaks and PNG ignores the quality value.
     */
    public String getBase64ImageString(Bitmap b) {
        String encodedImage = "";
        if (b != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        }
        return encodedImage;
    }

    /**
     * Reads the EXIF orientation from the original file before cropping, then opens the cropper
     * with guidelines and no padding around the crop window; if reading fails, orientation keeps
     * its old value.
     */
    private void beginCropFromGallery(Uri uri, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            e.printStackTrace();
        }
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setInitialCropWindowPaddingRatio(0)
                .start(this);

    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Runs on the UI thread whichever thread delivers the callback, because it starts the crop
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isActivityResultOver = true;
                originalFilePath = image.getFilePathOriginal();
                beginCropFromGallery(Uri.fromFile(new File(image.getFilePathOriginal())), image.getFilePathOriginal());
            }
        });

    }

    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(getApplicationContext(), reason,
                        Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onImagesChosen(final ChosenImages images) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first of several chosen images is used.
                onImageChosen(images.getImage(0));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Opens a full-screen viewer for one image URL, with the status bar left visible.
     */
    private void showPicker(String imageUrl) {
        String[] images = {imageUrl};
        new ImageViewer.Builder<>(this, images)
                .hideStatusBar(false)
                .setImageMargin(this, R.dimen.image_margin)
                .show();
    }

    @Override
    public void onViewClicked(View view, String imageUrl) {
        showPicker(imageUrl);
    }
}
