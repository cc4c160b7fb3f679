/*
 * Runs a three-step questionnaire, showing one NewQuestionniareFragment at a time in a container,
 * tagged "first", "second" or "third", while a static step counter drives the toolbar's Back and
 * Next buttons and the state progress bar. Each step's answers are read back from shared
 * preferences under jsondatafirst, jsondatasecond and jsondatathird, which a fresh start clears.
 * When the count passes the last step, sendData merges the three JSON objects, wraps them with
 * gender and stylingPreference, and posts them with Volley as a create or an update, depending on
 * whether the user has already responded.
 */
package com.alrania.Controllers.Profile.SettingsController.PersonalDetails;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrania.Controllers.Discover.AlraniaCamera2.UI.ToolbarView;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.NetworkModel;
import com.alrania.R;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnareActivity extends Base implements ToolbarView.OnClickBackListener,
        ToolbarView.OnClickNextListener {

    /**
     * Public and static so other classes can reach the toolbar; each onCreate replaces it with the
     * current activity's view.
     */
    public static ToolbarView mMainToolbar;
    /**
     * Step index: 0 to 2 select a page, and 3 triggers the upload. Being static, it survives
     * activity recreation, which is why onDestroy resets it only when finishing.
     */
    public static int counter;
    /**
     * Holds whichever step fragment is currently shown, not only the first; onClickNext validates
     * through it.
     */
    private NewQuestionniareFragment firstFragment;
    private StateProgressBar progressBar;
    private SharedPreferences prefs;
    private final String MyPREFERENCES = "MyPrefs";
    /**
     * Read by onClickBack: on step 2, a false value offers the leave dialog instead of going back
     * a step. It is not changed in this class.
     */
    public static boolean isFemale = true;
    /**
     * Labels for the three progress-bar states, in step order.
     */
    String[] descriptionData = {"Size", "About you", "Preference"};
    /**
     * Either "create_new" or "update". It is set in onCreate and set again in sendData just before
     * the request is built.
     */
    private String formTask = "create_new";



    /**
     * Copies every key of the three objects into a new object in order, so on a duplicate key the
     * later object wins. For example, {"a":1,"b":2} merged with {"b":3} gives {"a":1,"b":3}. The
     * merge is shallow: a nested object is replaced whole, not merged.
     */
    public static JSONObject deepMerge(JSONObject source, JSONObject target, JSONObject target2) throws JSONException {
        JSONObject mergedJSON = new JSONObject();

        Iterator<String> keys = source.keys();
        final  Iterator<String> keys2 = target.keys();
        final  Iterator<String> keys3 = target2.keys();
        while(keys.hasNext()){
            String key = keys.next();
            mergedJSON.put(key, source.get(key));
        }
        while(keys2.hasNext()){
            String key = keys2.next();
            mergedJSON.put(key, target.get(key));
        }
        while(keys3.hasNext()){
            String key = keys3.next();
            mergedJSON.put(key, target2.get(key));
        }

        return mergedJSON;
    }

    @Override
    protected void onDestroy() {
        // Reset when the form closes, because the static value would otherwise carry over into the
        // next opening of the questionnaire. A recreated form keeps its step.
        if (isFinishing())
            counter = 0;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnare_activity);
        mMainToolbar = (ToolbarView) findViewById(R.id.mMainToolbar);
        progressBar = (StateProgressBar) findViewById(R.id.stateProgress);
        progressBar.setStateDescriptionData(descriptionData);
        mMainToolbar.setOnClickBackMenuListener(this).setOnClickNextListener(this);

        // A user who has already answered gets an update instead of a new submission.
        if (getUser().getRespondedToQuestionnaire() == 1) {
            formTask = "update";
        }
        else{
            formTask = "create_new";
        }

        if(findViewById(R.id.fragment_container) != null){
            prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            // On recreation the fragment manager restores the shown fragment itself. Taking it
            // instead of adding a new one avoids stacking a second page, and returning early keeps
            // the stored answers.
            if(savedInstanceState != null){
                firstFragment = (NewQuestionniareFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                return;
            }
            firstFragment = new NewQuestionniareFragment();

            // A fresh start blanks all three stored answer strings, so answers from an earlier
            // session are not merged into this one.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("jsondatafirst", "");
            edit.putString("jsondatasecond", "");
            edit.putString("jsondatathird", "");
            edit.apply();
            Bundle bundle = new Bundle();
            // The "counter" argument tells the fragment which step to render.
            bundle.putString("counter", "first");
            firstFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.fragment_container, firstFragment)
                    .commit();
        }
    }

    @Override
    public void onClickBack() {
        // Next was hidden on entering step 2, so it is shown again before this step is left.
        if(counter == 2){
            mMainToolbar.showNext();
        }
        // Step 0 has no previous page, and on step 2 a non-female user also leaves here, so both
        // ask for confirmation before finishing.
        if(counter == 0 || (counter == 2 && !isFemale)){
            final AlertDialog dialog = new AlertDialog.Builder(QuestionnareActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.leave_page)
                    .setMessage(R.string.leave_page_2)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();
            // The button colours are set in the show listener, because the dialog's buttons are
            // only available once it is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#5e22e8"));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#555555"));
                }
            });
            dialog.show();
        }else{
            // Going back rebuilds the previous step's page through the same path Next uses.
            counter--;
            checkCounterAndMoveTo(counter,false);
        }
    }

    /**
     * Maps a step index to a progress state and a fragment tag, then swaps in a new fragment. For
     * example, count 1 gives state TWO and the tag "second". A count outside 0 to 2 leaves the
     * bundle empty and the state at ONE.
     */
    private void checkCounterAndMoveTo(int count, boolean moveNext){
        Bundle bundle = new Bundle();
        StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.ONE;
        switch (count){
            case 0:
                stateNumber = StateProgressBar.StateNumber.ONE;
                if(moveNext){
                    stateNumber = StateProgressBar.StateNumber.ONE;
                    bundle.putString("counter", "first");
                }else{
                    bundle.putString("counter", "first");
                }
                // Step 0 can be reached by going back from a later step, so Next is shown here in
                // case it was hidden.
                mMainToolbar.showNext();

                break;
            case 1:
                stateNumber = StateProgressBar.StateNumber.TWO;
                bundle.putString("counter", "second");
                break;
            case 2:
                stateNumber = StateProgressBar.StateNumber.THREE;
                bundle.putString("counter", "third");
                break;
        }
        progressBar.setCurrentStateNumber(stateNumber);
        // A new fragment is built on every move, so the page rebuilds from its arguments; replace
        // drops the old one.
        firstFragment = new NewQuestionniareFragment();
        firstFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.fragment_container, firstFragment)
                .commit();
    }


    @Override
    public void onClickNext() {
        // The count only advances when the current page reports every question answered; otherwise
        // it stays put and a toast asks for answers.
        if (firstFragment.checkAllHasData()) {
            counter++;
            // Step 2 is the last page, so Next is hidden there. A count of 3 submits instead of
            // moving.
            if (counter == 2) {
                mMainToolbar.hideNext();
                checkCounterAndMoveTo(counter, true);
            } else if(counter == 3){
                sendData();
            }

            else {
                checkCounterAndMoveTo(counter, true);
            }
        } else {
            Toast.makeText(this, "Please Answer All Questions", Toast.LENGTH_SHORT).show();
        }
    }

    // Logs the message line by line, splitting long lines into chunks of at most 4000 chars
    public void log(String message) {
        // The outer loop walks lines and the inner loop cuts each line into pieces of up to 4000
        // characters. For example, a 9000-character line with no newline logs pieces of 4000, 4000
        // and 1000. An empty line still logs one empty piece, because the do-while runs once.
        int length = message.length();
        int start = 0;
        while (start < length) {
            int lineEnd = message.indexOf('\n', start);
            if (lineEnd == -1) {
                lineEnd = length;
            }
            do {
                int end = Math.min(lineEnd, start + 4000);
                Log.d("OkHttp", message.substring(start, end));
                start = end;
            } while (start < lineEnd);
            // Skips past the newline itself; after the last line this passes length and ends the
            // loop.
            start = lineEnd + 1;
        }
    }


    // Sends the data for the user to Server
    private void sendData() {
        // Removes the current page so no step is visible while the answers upload.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();
        // The dialog's content is swapped for a bare ProgressBar on a transparent background, so
        // only a spinner shows.
        final ProgressDialog progress = ProgressDialog.show(this, null,
                null);
        ProgressBar pb = new ProgressBar(this);
        progress.setContentView(pb);
        progress.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        progress.show();

        // The upload runs 800 ms later on the thread that called sendData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (getUser().getRespondedToQuestionnaire() == 1) {
                    formTask = "update";
                }
                else{
                    formTask = "create_new";
                }
                final String jsonData;
                JSONObject deepMerged = null;
                JSONObject fullObject = new JSONObject();
                try{

                    // Each stored string is URL-decoded and then parsed, and later steps override
                    // earlier keys. The second and third steps fall back to "{}" when absent.
                    deepMerged = deepMerge(new JSONObject(URLDecoder.decode(prefs.getString("jsondatafirst", ""), "UTF-8")), new JSONObject(URLDecoder.decode(prefs.getString("jsondatasecond", "{}"), "UTF-8")), new JSONObject(URLDecoder.decode(prefs.getString("jsondatathird", "{}"), "UTF-8")));

                    try{
                        // Height is split on the apostrophe: "5'10" gives Ft "5" and In "10". A
                        // missing or malformed Height is caught here and the other answers still
                        // go out.
                        deepMerged.put("height", deepMerged.getString("Height"));
                        deepMerged.put("Ft", deepMerged.getString("Height").split("'")[0]);
                        deepMerged.put("In", deepMerged.getString("Height").split("'")[1]);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // gender and stylingPreference are lifted to the top level; if either is
                    // missing, get throws and control moves to the fallback below.
                    fullObject.put("gender", deepMerged.get("gender"));
                    fullObject.put("stylingPreference", deepMerged.get("stylingPreference"));
                }catch (UnsupportedEncodingException | JSONException e) {
                    // Fallback: parse or lookup failed, so it retries using the first step's
                    // answers only.
                    deepMerged = new JSONObject();
                    try {
                        e.printStackTrace();
                        deepMerged = deepMerge(new JSONObject(URLDecoder.decode(prefs.getString("jsondatafirst", ""), "UTF-8")), new JSONObject(), new JSONObject());
                        fullObject.put("gender", deepMerged.get("gender"));
                        fullObject.put("stylingPreference", deepMerged.get("stylingPreference"));
                    }catch (JSONException | UnsupportedEncodingException e2){
                        try {
                            e2.printStackTrace();

                            // Last resort: records a gender from preferences, defaulting to the
                            // literal "gender", in the merged answers.
                            deepMerged.put("gender", prefs.getString("gender", "gender"));

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                if (deepMerged == null) {
                    deepMerged = new JSONObject();
                    try {
                        deepMerged.put("location", "-");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // All merged answers travel nested under userSelection, beside the lifted
                    // top-level fields.
                    fullObject.put("userSelection", deepMerged);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // When present, location2 is also stored on the user object.
                    if(fullObject.getJSONObject("userSelection").has("location2"))
                        getUser().setIsLocationUsa(fullObject.getJSONObject("userSelection").getString("location2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonData = fullObject.toString();
                String abTest = "1";
                // The factory builds the URL and body from the task, credentials, JSON string and
                // test flag; if it gives no URL, nothing is sent.
                NetworkModel model = AlraniaPostRequestFactory.postQuestionnaireResponse2(formTask, getUser().getUserId(), getUser().getAuthKey(), jsonData, abTest);
                if(model.getUrl() == null){
                    return;
                }
                JsonObjectRequest saveQuestionnaireRequest = new JsonObjectRequest(Request.Method.POST, model.getUrl(), model.getJsonObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Either response value dismisses the spinner, shows the server's msg
                            // and closes the activity. A reply lacking these fields closes it
                            // without a toast.
                            if (response.getString("response").equals("1")) {
                                progress.dismiss();
                                Toast.makeText(QuestionnareActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                progress.dismiss();
                                Toast.makeText(QuestionnareActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            progress.dismiss();
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the spinner goes away but the activity stays open, so
                        // the user can try again.
                        progress.dismiss();
                        handleError(error, "Failed to save your answers");
                    }
                });

                // The request goes on the application-wide Volley queue, which delivers both
                // callbacks on the main thread.
                AlraniaApplication.getInstance().addToRequestQueue(saveQuestionnaireRequest);

            }
        }, 800);
    }

}
