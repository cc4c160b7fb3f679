/*
 * Signs up a user who arrived from a Facebook, Instagram or Google login, collecting a username,
 * an email and either a personal name or a business name with a country. onCreate reads the social
 * identity, tokens and photo bytes from the fragment arguments, and onCreateView wires the form,
 * the business toggle, the terms dialog and the country picker. The create button validates fields
 * in a fixed order, then validate_username_email asks the server whether the username and email
 * are free. On "1" it dispatches by social_type to one of three sign-up requests, which read the
 * shared fields fnm, lnm, unm, mail, bnm and countryId. On Facebook success a background thread
 * downloads a profile picture and sends a profile edit before the activity closes.
 */
package com.alrania.LoginAndSignUpController;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.AlraniaApplication;
import com.alrania.AlraniaModel.Country;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.R;
import com.alrania.Utils.CheckNetworkAvailabl;
import com.alrania.Utils.AlraniaCustomViews.MyProgressDialog;
import com.alrania.Utils.RoundedBorderedTextInputLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends BaseFragment {

    /**
     * Puts only the user into the arguments under "user", which onCreate reads back through
     * setUser. onCreate also reads "social_type", the names, ids, tokens and photo from the same
     * bundle.
     */
    public static SignUpFragment getInstance(AlraniaUser user) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("user", user);
        fragment.setArguments(arg);
        return fragment;
    }

    ImageView btn_back;
    private AlertDialog.Builder alert;
    /**
     * These hold the form values copied from the edit texts when create is pressed. The sign-up
     * request builders read them later, so they must be set before validate_username_email runs.
     * terms_condition_link is filled asynchronously by terms_condition1.
     */
    String fnm, lnm, unm, mail, social_type, terms_condition_link, bnm;
    public String id;
    EditText firstname, lastname, username, email, business_name;
    TextView title, txtname, txt1;
    /**
     * Only the pair matching social_type is filled in onCreate; the others stay null.
     */
    String userFacebookId, userGoogleId, instagramId, googleToken, facebookToken, instagramToken;
    /**
     * Image bytes from the arguments, read for Instagram and Google. Only the Google branch
     * decodes them into bmp.
     */
    byte[] photoBase64;
    RoundedBorderedTextInputLayout textInputUserName, textInputFirstName, textInputLastName, textInputEmail;
    /**
     * Set only in the Google branch of onCreate. In every other case it stays null, and
     * imageToBase64 then sends an empty string.
     */
    Bitmap bmp;
    private ImageView iv;
    private WebView webView;
    Button btn_create_acc;
    AlraniaUser user;
    private ToggleButton businessToggle;
    private EditText countryEditText;
    private TextView businessTextView;
    RoundedBorderedTextInputLayout textInputCode;
    /**
     * Set only when a country is picked from the dialog. Until then it is null, and it is passed
     * to the sign-up requests as is.
     */
    private String countryId;
    private Dialog dialog;
    /**
     * Filled by the first successful countries request and reused by later clicks on the country
     * field.
     */
    private List<Country> mCountryList;
    private MyProgressDialog progress;
    /**
     * Starts false, which matches the hideBusinessLayout call in onCreateView. Each toggle click
     * flips it.
     */
    private boolean isBusinessUser;

    /**
     * On API 24 and later this uses the two-argument Html.fromHtml with legacy mode. Older
     * releases only have the one-argument form.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as getInstance does; a null bundle would throw here.
        setUser((AlraniaUser) getArguments().getSerializable("user"));

        progress = new MyProgressDialog(getActivity());
        fnm = getArguments().getString("firstname");
        lnm = getArguments().getString("lastname");
        social_type = getArguments().getString("social_type");


        // Switching on a null social_type throws NullPointerException. The catch below then closes
        // the host activity. An unrecognised type falls to default and fills no ids or tokens.
        try {
            switch (social_type) {
                case "facebook":

                    userFacebookId = getArguments().getString("userFacebookId");
                    facebookToken = getArguments().getString("facebookToken");

                    break;
                case "instagram":

                    unm = getArguments().getString("username");
                    instagramId = getArguments().getString("instagramId");
                    instagramToken = getArguments().getString("instagramToken");
                    photoBase64 = getArguments().getByteArray("photoBase64");
                    break;
                case "google":

                    userGoogleId = getArguments().getString("userGoogleId");
                    googleToken = getArguments().getString("googleToken");
                    photoBase64 = getArguments().getByteArray("photoBase64");
                    // If photoBase64 is null, reading .length throws and the activity is finished
                    // by the catch. Bytes that cannot be decoded leave bmp null.
                    bmp = BitmapFactory.decodeByteArray(photoBase64, 0, photoBase64.length);
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().finish();
        }


    }

    /**
     * Fails when the text is empty or shorter than length. Empty text fails even when length is 0.
     * When errMsg is null or empty, the message is built as input_more + length + characters; for
     * length 3 that is input_more, then "3", then characters. Failure also sets the red underline
     * background, and success puts the earlier background back.
     */
    private boolean validateLength(EditText editText, int length, String errMsg, TextInputLayout textInputLayout) {

        if (editText.getText().toString().equals("") || editText.getText().toString().length() < length) {
            if (errMsg == null || errMsg.isEmpty()) {
                errMsg = getString(R.string.input_more) + length + getString(R.string.characters);
            }
            // The original background is saved only on the first failure. A second failure in a
            // row would otherwise save the red underline itself, and a later success could not
            // restore the real background.
            if (editText.getTag(R.drawable.editbox_red_underline) == null) {
                editText.setTag(R.drawable.editbox_red_underline, editText.getBackground());
            }
            editText.setBackgroundResource(R.drawable.editbox_red_underline);
            textInputLayout.setError(errMsg);

            return false;
        } else {
            if (editText.getTag(R.drawable.editbox_red_underline) != null) {
                editText.setBackgroundDrawable((Drawable) editText.getTag(R.drawable.editbox_red_underline));
                editText.setTag(R.drawable.editbox_red_underline, null);
            }
            textInputLayout.setError(null);
            return true;
        }
    }

    /**
     * Only the plain space character fails; tabs and other whitespace pass. Empty text passes too,
     * so emptiness must be caught by validateLength first.
     */
    private boolean validateUsernameWithoutSpace(EditText editText, String errMsg, TextInputLayout textInputLayout) {
        if (editText.getText().toString().contains(" ")) {
            if (errMsg == null || errMsg.isEmpty()) {
                errMsg = getString(R.string.req_pattern);
            }
            textInputLayout.setError(errMsg);
            return false;
        } else {
            textInputLayout.setError(null);
            return true;
        }
    }

    /**
     * The whole text must match Android's EMAIL_ADDRESS pattern. Empty text does not match, so it
     * fails here with errMsg.
     */
    private boolean validateEmail(EditText editText, String errMsg, TextInputLayout textInputLayout) {
        if (errMsg == null || errMsg.isEmpty()) {
            errMsg = getString(R.string.insert_valid_email);
        }
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
            textInputLayout.setError(errMsg);
            return false;
        } else {
            textInputLayout.setError(null);
            return true;
        }
    }

    /**
     * Whitespace-only text counts as not empty and passes.
     */
    private boolean validateNotEmpty(EditText editText, String errMsg, TextInputLayout textInputLayout) {
        if (errMsg == null || errMsg.isEmpty()) {
            errMsg = getString(R.string.filed_empty);
        }
        if (editText.getText().toString().isEmpty()) {
            textInputLayout.setError(errMsg);
            return false;
        } else {
            textInputLayout.setError(null);
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sign_up, container, false);

        // Any exception during setup is swallowed by the empty catch at the end, and the view is
        // returned as far as it got wired.
        try {

            btn_create_acc = (Button) rootView.findViewById(R.id.btncreate_acc);
            btn_back = (ImageView) rootView.findViewById(R.id.back);
            business_name = (EditText) rootView.findViewById(R.id.business_name);
            firstname = (EditText) rootView.findViewById(R.id.firstname);

            lastname = (EditText) rootView.findViewById(R.id.lastname);
            username = (EditText) rootView.findViewById(R.id.username);
            email = (EditText) rootView.findViewById(R.id.email);
            title = (TextView) rootView.findViewById(R.id.title);
            txtname = (TextView) rootView.findViewById(R.id.txtname);
            txt1 = (TextView) rootView.findViewById(R.id.txt1);
            iv = (ImageView) rootView.findViewById(R.id.iv);
            // For non-Google sign-ups bmp is null, which leaves the image view empty.
            iv.setImageBitmap(bmp);
            businessTextView = (TextView) rootView.findViewById(R.id.business_text);
            businessToggle = (ToggleButton) rootView.findViewById(R.id.toggle_businessswtich);
            countryEditText = (EditText) rootView.findViewById(R.id.country);


            textInputCode = (RoundedBorderedTextInputLayout) rootView.findViewById(R.id.textInputCode);
            textInputEmail = (RoundedBorderedTextInputLayout) rootView.findViewById(R.id.textInputEmail);
            textInputFirstName = (RoundedBorderedTextInputLayout) rootView.findViewById(R.id.textInputFirstName);
            textInputLastName = (RoundedBorderedTextInputLayout) rootView.findViewById(R.id.textInputLastName);
            textInputUserName = (RoundedBorderedTextInputLayout) rootView.findViewById(R.id.textInputUserName);

            // String concatenation turns a null name into the text "null". For example, a missing
            // "firstname" argument shows "null" in the field and in the welcome text.
            firstname.setText("" + fnm);

            lastname.setText("" + lnm);
            // hideBusinessLayout below makes both fields visible again. In the final state they
            // are visible for a personal sign-up.
            firstname.setVisibility(View.GONE);
            lastname.setVisibility(View.GONE);
            // The email field is hidden when the provider supplied a non-empty email, and shown
            // when it is empty. Without the key, the layout's own visibility stays.
            if (getArguments().containsKey("email")) {
                email.setText(getArguments().getString("email"));
                if (email.getText().toString().isEmpty()) {
                    email.setVisibility(View.VISIBLE);
                } else {
                    email.setVisibility(View.GONE);
                }
            }
            if (social_type.equals("instagram")) {
                username.setText("" + unm);
            }

            // An unrecognised social_type leaves the layout's title text.
            switch (social_type) {
                case "facebook":

                    title.setText("Sign up by Facebook");
                    break;
                case "instagram":

                    title.setText("Sign up by Instagram");
                    break;
                case "google":

                    title.setText("Sign up by Google");
                    break;
            }

            hideBusinessLayout();
            businessToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch reads the old value and then flips it. The first click therefore
                    // shows the business layout and sets isBusinessUser to true.
                    if (isBusinessUser) {
                        // not a business anymore
                        hideBusinessLayout();
                    } else {
                        // becoming a business Layout
                        showBusinessLayout();
                    }
                    isBusinessUser = !isBusinessUser;
                }
            });


            txtname.setText("Welcome, " + fnm + " " + lnm + "\n let’s get you started on Alrania");
            txt1.setText(fromHtml(getString(R.string.by_creating_account)));
            // The terms dialog below loads the link that this fetches.
            terms_condition1();
            txt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Get tracker.
                    Tracker t = ((AlraniaApplication) getActivity().getApplication()).getTracker();

                    // Build and send an Event.
                    t.send(new HitBuilders.EventBuilder().setCategory("Clicks").setAction("Click").setLabel("I accept Terms and Conditions").build());
                    // A new WebView and dialog are built on every click. The URL is whatever
                    // terms_condition1 has stored in terms_condition_link by then.
                    webView = new WebView(getActivity());
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Loading the URL here and returning true keeps navigation inside this
                            // WebView. The spinner shown here is dismissed in onPageFinished.
                            progress.show();
                            view.loadUrl(url);
                            return true;
                        }

                        // The WebResourceRequest overload is the one called on API 24 and later;
                        // the String overload serves older releases.
                        @TargetApi(Build.VERSION_CODES.N)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            progress.show();
                            view.loadUrl(request.getUrl().toString());
                            return true;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            progress.show();

                            super.onPageStarted(view, url, favicon);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            progress.dismiss();

                            super.onPageFinished(view, url);
                        }
                    });
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setAppCacheEnabled(true);
                    webView.getSettings().setBuiltInZoomControls(false);
                    webView.setVerticalScrollBarEnabled(false);
                    webView.setHorizontalScrollBarEnabled(false);

                    alert = new AlertDialog.Builder(getActivity());
                    alert.setView(webView);
                    alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AlertDialog) dialog).hide();

                        }
                    });
                    alert.setTitle("");
                    webView.loadUrl(terms_condition_link);
                    alert.show();

                }
            });

            progress.dismiss();

            btn_create_acc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network the click does nothing, and no fields are read or checked.
                    if (CheckNetworkAvailabl.isNetworkAvailable(getActivity())) {
                        boolean isFormValid = false;
                        fnm = firstname.getText().toString();
                        lnm = lastname.getText().toString();
                        unm = username.getText().toString();
                        mail = email.getText().toString();
                        bnm = business_name.getText().toString();
                        // Business users skip the name checks and start valid. Their username,
                        // email and country are checked below.
                        if (isBusinessUser) {
                            isFormValid = true;
                        } else {
                            boolean isValidFirstName = validateLength(firstname, 1, getString(R.string.firstname_rule2), textInputFirstName);
                            // The last name is checked only when the first name passed, so at most
                            // one name error shows. With length 1, only empty text fails.
                            boolean isValidLastName = isValidFirstName && validateLength(lastname, 1, getString(R.string.lastname_signuprule), textInputLastName);
                            if (isValidFirstName && isValidLastName) {
                                isFormValid = true;
                            } else {
                                isFormValid = false;
                            }
                        }

                        // Only the first character of the username is matched against the
                        // userNamePattern resource. Wrapping it in "" + turns the char into a
                        // one-character String. The error is set on the EditText itself in red,
                        // and this check runs even after a name check failed.
                        if (!username.getText().toString().isEmpty() && !Pattern.compile(getString(R.string.userNamePattern)).matcher("" + username.getText().toString().charAt(0)).matches()) {
                            String rule = getString(R.string.username_rule4);
                            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(rule);
                            ssbuilder.setSpan(fcs, 0, rule.length(), 0);
                            username.setError(ssbuilder);

                            isFormValid = false;
                        }


                        // Each check runs only while the form is still valid, so only the first
                        // failing field shows an error. For example, a valid username with a
                        // malformed email stops at validateEmail.
                        if (isFormValid) {
                            isFormValid = validateLength(username, 1, getString(R.string.user_name_signuprule2), textInputUserName);
                        }
                        if (isFormValid) {
                            isFormValid = validateUsernameWithoutSpace(username, getString(R.string.username__signuprule3), textInputUserName);
                        }
                        if (isFormValid) {
                            isFormValid = validateEmail(email, getString(R.string.email_format), textInputEmail);
                        }
                        if (isFormValid) {
                            isFormValid = validateNotEmpty(email, getString(R.string.enter_email_address), textInputEmail);
                        }
                        // Country is required only in business mode. Its error appears on
                        // textInputCode.
                        if (isBusinessUser) {
                            if (isFormValid) {
                                isFormValid = validateNotEmpty(countryEditText, getString(R.string.enter_country), textInputCode);
                            }
                        }


                        if (isFormValid) {

                            // The sign-up itself starts only from the success callback of this
                            // server check.
                            validate_username_email();
                        }
                    }
                }
            });

            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            countryEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Get tracker.
                    Tracker t = ((AlraniaApplication) getActivity().getApplication()).getTracker();

                    // Build and send an Event.
                    t.send(new HitBuilders.EventBuilder().setCategory("Clicks").setAction("Click").setLabel("Country field in Signup view").build());

                    // The countries request is sent only while no list is cached. The spinner
                    // shown after queuing is hidden on success and dismissed on error. After an
                    // error the list stays null, so the next click fetches again.
                    if (mCountryList == null || mCountryList.size() == 0) {
                        HttpPost request = AlraniaUserRequestFactory.getCountriesListRequest();
                        Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray jsonArray) {
                                // Gson needs a TypeToken because the generic element type of
                                // ArrayList<Country> is erased at runtime.
                                Type type = new TypeToken<ArrayList<Country>>() {
                                }.getType();
                                mCountryList = new Gson().fromJson(jsonArray.toString(), type);

                                // show Dailog
                                List<String> countriesNames = new ArrayList<>();

                                for (int n = 0; n < mCountryList.size(); n++) {
                                    countriesNames.add(mCountryList.get(n).getCountryName());
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Select Country")
                                        .setItems(countriesNames.toArray(new String[countriesNames.size()]), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog items were built in mCountryList order,
                                                // so the clicked index picks the matching Country.
                                                countryEditText.setText(mCountryList.get(which).getCountryName());
                                                countryId = mCountryList.get(which).getCountryId();
                                                ((AlertDialog) dialog).hide();

                                            }
                                        });
                                dialog = builder.create();
                                dialog.show();
                                progress.hide();
                            }
                        };
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                progress.dismiss();
                            }
                        };
                        AlraniaServiceManager serviceManager = new AlraniaServiceManager(request, successListener, errorListener, getActivity(), true);
                        serviceManager.executePostAndCheckInternet();
                        progress.show();
                    } else {
                        // show Dailog
                        List<String> countriesNames = new ArrayList<>();

                        // The cached list is shown at once with the same item handler as the
                        // fetched path.
                        for (int n = 0; n < mCountryList.size(); n++) {
                            countriesNames.add(mCountryList.get(n).getCountryName());
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Select Country")
                                .setItems(countriesNames.toArray(new String[countriesNames.size()]), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        countryEditText.setText(mCountryList.get(which).getCountryName());
                                        countryId = mCountryList.get(which).getCountryId();
                                        ((AlertDialog) dialog).hide();

                                    }
                                });
                        dialog = builder.create();
                        dialog.show();
                    }
                }
            });
        } catch (Exception e) {

        }
        return rootView;
    }

    /**
     * This is the personal mode, also applied once at startup. The name fields are shown and take
     * focus, and the business name and country are hidden.
     */
    private void hideBusinessLayout() {
        businessToggle.setBackgroundResource(R.drawable.ic_fahsom_toggle_off);
        business_name.setVisibility(View.GONE);
        countryEditText.setVisibility(View.GONE);
        firstname.setVisibility(View.VISIBLE);
        lastname.setVisibility(View.VISIBLE);
        firstname.requestFocus();
    }

    /**
     * This is the business mode. The business name and country are shown, the business name takes
     * focus, and the personal name fields are hidden.
     */
    private void showBusinessLayout() {
        businessToggle.setBackgroundResource(R.drawable.ic_fahsom_toggle_on);
        business_name.setVisibility(View.VISIBLE);
        countryEditText.setVisibility(View.VISIBLE);
        firstname.setVisibility(View.GONE);
        lastname.setVisibility(View.GONE);
        business_name.requestFocus();
    }

    /**
     * Encodes the bitmap as PNG and then Base64 with DEFAULT flags, whose output contains line
     * breaks. A null bitmap gives an empty string.
     */
    private String imageToBase64(Bitmap image) {
        if (image == null) return "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;
    }

    /**
     * Every request method reassigns these shared fields. Each request keeps the listener object
     * it was passed, so later reassignment does not affect calls already sent.
     */
    private Response.Listener<JSONObject> loginSuccessListener;
    private Response.ErrorListener loginErrorListener;

    /**
     * Fetches the terms link once per view creation. On error nothing happens and the link keeps
     * its earlier value.
     */
    private void terms_condition1() {
        HttpPost request = AlraniaUserRequestFactory.terms_condition();
        Log.v("request", "" + request);
        loginSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                Log.v("linkresponse", jsonObj.toString());

                try {
                    // A missing "terms_conditions" key throws JSONException, which is only logged,
                    // and the link stays unchanged.
                    terms_condition_link = jsonObj.getString("terms_conditions");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        makeRequestJSONObjectRequest(request, loginSuccessListener, loginErrorListener);
    }

    /**
     * userType is "Business" when the toggle is on and "User" otherwise. Username and names are
     * URL-encoded as UTF-8, while mail, bnm and countryId are passed as is. UTF-8 is always
     * supported in Java, so the catch is not expected to run, and if it did the request would stay
     * null.
     */
    private void signInUserWithgoogle() {
        HttpPost request = null;
        String userType = "User";
        if (isBusinessUser) {
            userType = "Business";
        }
        try {
            request = AlraniaUserRequestFactory.getGooglePlusLoginRequest(getDeviceToken(), userGoogleId, URLEncoder.encode(unm, "UTF-8"), mail, URLEncoder.encode(fnm, "UTF-8"), URLEncoder.encode(lnm, "UTF-8"), "", imageToBase64(bmp), SignActivity.referral_code, userType, bnm, countryId, getString(R.string.lang_login));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.v("request", "" + request);

        loginSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                Log.e("response", jsonObj.optString("response"));

                try {

                    // "1" marks success. The whole response is then parsed into a user by Gson and
                    // flagged as a first-time user.
                    if (jsonObj.getString("response").equals("1")) {

                        Gson gson = new Gson();
                        AlraniaUser user = gson.fromJson(jsonObj.toString(), AlraniaUser.class);
                        user.setIsFirstTime("1");
                        setUser(user);
                        // When present, the server's notificationsCount is stored as a string in
                        // the "MyPrefs" preferences.
                        if (jsonObj.has("notificationsCount"))

                            try {
                                getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("notificationsCount", jsonObj.getString("notificationsCount"))
                                        .apply();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        getActivity().finish();

                        ((SignActivity) getActivity()).signInUser(user);

                    } else {
                        // Any other response code shows the server's "msg" and leaves the form
                        // open.
                        Toast.makeText(getActivity().getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String errorMessage = getActivity().getResources().getString(R.string.there_was_an_error_logging_in_the_user_with_instagram);
                handleError(volleyError, errorMessage);
            }
        };

        makeRequestJSONObjectRequest(request, loginSuccessListener, loginErrorListener);
    }

    private void signInUserWithInstagram1() {
        // The spinner is dismissed in both response branches and in the error listener.
        progress.show();
        String userType = "User";
        if (isBusinessUser) {
            userType = "Business";
        }

        HttpPost request = null;
        try {
            // This builder takes the names before the username, in a different order than the
            // Google and Facebook builders.
            request = AlraniaUserRequestFactory.getInstagramLoginRequest(getDeviceToken(), URLEncoder.encode(fnm, "UTF-8"), URLEncoder.encode(lnm, "UTF-8"), URLEncoder.encode(unm, "UTF-8"), mail, imageToBase64(bmp), instagramToken, instagramId, SignActivity.referral_code, userType, bnm, countryId, getString(R.string.lang_login));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.v("request", "" + request);

        loginSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                Log.e("response", jsonObj.optString("response"));

                try {

                    if (jsonObj.getString("response").equals("1")) {
                        Gson gson = new Gson();
                        AlraniaUser user = gson.fromJson(jsonObj.toString(), AlraniaUser.class);
                        user.setIsFirstTime("1");
                        setUser(user);

                        if (jsonObj.has("notificationsCount"))
                            try {
                                getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("notificationsCount", jsonObj.getString("notificationsCount"))
                                        .apply();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        progress.dismiss();
                        getActivity().finish();

                        ((SignActivity) getActivity()).signInUser(user);
                    } else {
                        progress.dismiss();
                        Toast.makeText(getActivity().getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progress.dismiss();
                String errorMessage = getActivity().getResources().getString(R.string.there_was_an_error_logging_in_the_user_with_instagram);
                handleError(volleyError, errorMessage);
            }
        };

        makeRequestJSONObjectRequest(request, loginSuccessListener, loginErrorListener);
    }

    /**
     * userType is always "User" here, even in business mode, yet bnm and countryId are still sent.
     * When encoding throws, the same request is built from the unencoded values. unm is passed in
     * two positions.
     */
    private void signInUserWithfacebook() {

        HttpPost request = null;
        try {
            request = AlraniaUserRequestFactory.getFacebookLoginRequest(getDeviceToken(), userFacebookId, URLEncoder.encode(unm, "UTF-8"), mail, URLEncoder.encode(unm, "UTF-8"), URLEncoder.encode(fnm, "UTF-8"), URLEncoder.encode(lnm, "UTF-8"), facebookToken, imageToBase64(bmp), SignActivity.referral_code, "User", bnm, countryId);
        } catch (UnsupportedEncodingException e) {
            request = AlraniaUserRequestFactory.getFacebookLoginRequest(getDeviceToken(), userFacebookId, unm, mail, unm, fnm, lnm, facebookToken, imageToBase64(bmp), SignActivity.referral_code, "User", bnm, countryId);
        }


        loginSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObj) {
                // The spinner is shown when the response arrives. It is dismissed when the
                // follow-up profile edit returns, or when the server refuses the sign-up.
                progress.show();
                Log.e("signInUserWithfacebook", "signInUserWithfacebook");
                Log.e("response", jsonObj.optString("response"));
                try {

                    if (jsonObj.getString("response").equals("1")) {
                        final Gson gson = new Gson();
                        final AlraniaUser in_user = gson.fromJson(jsonObj.toString(), AlraniaUser.class);
                        in_user.setIsFirstTime("1");
                        setUser(in_user);
                        if (jsonObj.has("notificationsCount"))
                            try {
                                getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("notificationsCount", jsonObj.getString("notificationsCount"))
                                        .apply();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        try {

                            // The picture URL is built from the public id field, not from
                            // userFacebookId.
                            final URL imageURL = new URL("https://graph.facebook.com/" + id + "/picture?type=large");
                            Log.e("YYYY", "" + imageURL.getPath());
                            Log.e("YYYY", "https://graph.facebook.com/" + id + "/picture?type=large");

                            // download the profile picture off the main thread and upload it with the user edit request
                            new Thread(new Runnable() {
                                public void run() {
                                    String encodedImage = "";

                                    try {


                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();

                                        URLConnection conn = imageURL.openConnection();
                                        InputStream in = conn.getInputStream();
                                        Bitmap bmp = BitmapFactory.decodeStream(in);
                                        in.close();
                                        // The downloaded picture is re-encoded as PNG and Base64,
                                        // and it replaces the image sent with the sign-up.
                                        bmp.compress(Bitmap.CompressFormat.PNG, 50, bos);
                                        Log.e("YYYY", "" + bmp);
                                        byte[] b = bos.toByteArray();
                                        encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                                        HttpPost request = null;

                                        try {
                                            // Prefers the username returned by the server and
                                            // falls back to unm. The lastname field's text, the
                                            // picked countryId and an empty description when none
                                            // is returned also go in. If building throws, the
                                            // request stays null.
                                            request = AlraniaUserRequestFactory.getEditUserRequest(getUser().getUserId(), URLEncoder.encode(in_user.getUserName() != null ? in_user.getUserName() : unm, "UTF-8"), URLEncoder.encode(lastname.getEditableText().toString(), "UTF-8"), countryId, in_user.getStateId(), URLEncoder.encode(in_user.getDescription() != null ? in_user.getDescription() : "", "UTF-8"), getUser().getAuthKey(), getDeviceToken(), encodedImage, in_user.getBusinessName(), in_user.getWebsite());
                                        } catch (Exception d) {
                                            d.printStackTrace();
                                        }

                                        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject jsonObject) {

                                                try {
                                                    Log.e("YYYY", "" + jsonObject);
                                                    if (jsonObject.getString("response").equals("1")) {
                                                        // Copies the edited profile back into the cached
                                                        // user. Business accounts, which have a non-empty
                                                        // business name, get business_name; others get first
                                                        // and last names. Description, website and state are
                                                        // copied in both cases.
                                                        AlraniaUser user = getUser();
                                                        if (getUser().getBusinessName() != null && !getUser().getBusinessName().isEmpty()) {
                                                            user.setBusinessName(jsonObject.getJSONObject("userObj").getString("business_name"));
                                                        } else {
                                                            user.setFirstName(jsonObject.getJSONObject("userObj").getString("first_name"));
                                                            user.setFirstName(jsonObject.getJSONObject("userObj").getString("first_name"));
                                                            user.setLastName(jsonObject.getJSONObject("userObj").getString("last_name"));
                                                            user.setLastName(jsonObject.getJSONObject("userObj").getString("last_name"));
                                                        }

                                                        user.setDescription(jsonObject.getJSONObject("userObj").getString("description"));
                                                        user.setWebsite(jsonObject.getJSONObject("userObj").getString("website"));
                                                        user.setState(jsonObject.getJSONObject("userObj").getString("state"));
                                                        setUser(user);

                                                        progress.dismiss();
                                                        // The activity closes when the profile edit
                                                        // returns "1", and also when it fails.
                                                        getActivity().finish();

                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                        };
                                        // On a failed edit the spinner is dismissed and the
                                        // activity closes, as on success.
                                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                                progress.dismiss();
                                                getActivity().finish();
                                            }
                                        };


                                        AlraniaServiceManager serviceManager = new AlraniaServiceManager(request, successListener, errorListener, getActivity());
                                        serviceManager.executePostAndCheckInternet();


                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();


                        } catch (Exception d) {
                            d.printStackTrace();
                        }

                    }else
                        {
                            Log.e("signInUserWithfacebook", "1");
                        progress.dismiss();
                        Toast.makeText(getActivity().getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the sign-up request's error reaches here. The spinner is not shown until a
                // response arrives, so there is none to dismiss.
                String errorMessage = getActivity().getResources().getString(R.string.there_was_an_error_logging_in_the_user_with_instagram);
                handleError(volleyError, errorMessage);
            }
        };
        makeRequestJSONObjectRequest(request, loginSuccessListener, loginErrorListener);

    }

    /**
     * Sends mail and unm to the server for an availability check. On "1" it starts the sign-up
     * matching social_type, and an unrecognised type does nothing. Any other code shows the
     * server's "msg".
     */
    public void validate_username_email() {

        HttpPost request = AlraniaUserRequestFactory.getCheckUserName(mail, unm);
        loginSuccessListener_validate = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.v("json", jsonObject.toString());
                try {
                    if (jsonObject.getString("response").equals("1")) {
                        switch (social_type) {
                            case "facebook":
                                signInUserWithfacebook();
                                break;
                            case "instagram":
                                signInUserWithInstagram1();
                                break;
                            case "google":
                                signInUserWithgoogle();
                                break;
                        }

                    } else {

                        Toast.makeText(getActivity().getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception in the response handling is reported like a failed request,
                    // and the form stays as it is.
                    e.getMessage();
                    handleError(new VolleyError(e), getActivity().getResources().getString(R.string.there_was_an_error_logging_in_the_user_with_instagram));
                }

            }
        };
        loginErrorListener_validate = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String errorMessage = getActivity().getResources().getString(R.string.there_was_an_error_logging_in_the_user_with_instagram);
                handleError(volleyError, errorMessage);
            }
        };


        makeRequestJSONObjectRequest(request, loginSuccessListener_validate, loginErrorListener_validate);
    }

    /**
     * These are kept apart from the sign-up listener fields, so assigning the sign-up listeners
     * does not replace the check's own.
     */
    private Response.Listener<JSONObject> loginSuccessListener_validate;
    private Response.ErrorListener loginErrorListener_validate;


}
