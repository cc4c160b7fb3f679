/*
 * Runs a sign-up screen that registers a user from typed-in fields or through Facebook or
 * Instagram login. The form path checks the fields locally, asks the server whether the email and
 * user name are free, and only then posts the sign-up request. That reply is parsed with Gson into
 * an AlraniaUser and handed to SignActivity. The social paths fetch the provider profile and
 * picture, then ask the server about the account. They either offer a switch to
 * SigninAndRegisterFragment or open SignUpFragment prefilled with the profile. A shared progress
 * dialog, the loggingIn flag and the fb_*, id and in_user fields carry state between these
 * asynchronous callbacks.
 */
package com.alrania.LoginAndSignUpController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.GlideApp;
import com.alrania.R;
import com.alrania.Utils.CheckNetworkAvailabl;
import com.alrania.Utils.AlraniaCustomViews.MyProgressDialog;
import com.alrania.Utils.RoundedBorderedTextInputLayout;
import com.alrania.Utils.WebViewActivity;
import com.alrania.Utils.instagram.InstagramApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the sign-up form. onCreate registers the Facebook callback and onCreateView
 * wires the widgets and click handlers, so both must have run before any button can act.
 */
public class SignupAndRegisterFragment extends BaseFragment {

    private ImageView signInWithFacebookButton;
    private ImageView signInWithInstagramButton;
    private Button signupButton;
    private View view;
    private TextView termsAndConditions;
    private TextView title;
    private ImageView backButton;
    LinearLayout tt1;
    /**
     * Form inputs read by the validators and by the sign-up request; businessEditText supplies the
     * business name sent with the request.
     */
    EditText emailEditText, passwordEditText, usernameEditText, businessEditText, firstNameEditText, lastNameEditText;
    EditText referralCodeEditText;
    private RoundedBorderedTextInputLayout userNameInput;
    private RoundedBorderedTextInputLayout firstNameInput;
    private RoundedBorderedTextInputLayout lastNameInput;
    private RoundedBorderedTextInputLayout passwordInput;

    /**
     * First and last name from the Facebook Graph reply. They are set in the Graph callback and
     * later copied into the SignUpFragment arguments.
     */
    String fb_fnm;
    String fb_lnm;
    /**
     * Facebook email, or an empty string when the Graph reply has no email field.
     */
    String fb_email;


    private RoundedBorderedTextInputLayout emailInput;
    /**
     * Receives Facebook login results, but only because onActivityResult forwards every activity
     * result to it.
     */
    private CallbackManager callbackManager;
    /**
     * Shown during each network step and dismissed by every reply handler. It is created in
     * onCreate and again in findViewByIdAndSetFont, so the instance made at view creation replaces
     * the first one.
     */
    private MyProgressDialog progress;
    /**
     * When true, the request role becomes "Business" instead of "User" and the first and last name
     * checks are skipped.
     */
    private boolean isBusinessUser;
    /**
     * Listeners of the latest social login request; each social path overwrites both before it
     * sends its request.
     */
    private Response.ErrorListener loginErrorListener;
    private Response.Listener<JSONObject> loginSuccessListener;
    private InstagramApp mApp;
    /**
     * Read permissions requested from Facebook, filled in onCreate before any click can use them.
     */
    List<String> permissionNeeds;
    /**
     * Argument key; a true value under it makes onCreateView show the sign-in title instead of the
     * sign-up title.
     */
    public static String SIGNIN = "show_signin_view";
    /**
     * Facebook user id taken from the access token; it is passed on to SignUpFragment.
     */
    private String id;
    /**
     * User parsed from the Instagram login reply; it feeds the existing-account dialog or
     * SignUpFragment.
     */
    AlraniaUser in_user;
    /**
     * True while the form sign-up request is outstanding. The sign-up success handler acts on a
     * reply only while it is true and clears it; the Facebook login handler also clears it.
     */
    private boolean loggingIn;

    /**
     * Result of InstagramApp's authorize flow. Success goes on to load the profile picture and
     * check the account; failure only shows a toast.
     */
    InstagramApp.OAuthAuthenticationListener instagramListener = new InstagramApp.OAuthAuthenticationListener() {

        @Override
        public void onSuccess() {
            loginUserUsingInstagram();
        }

        @Override
        public void onFail(String error) {
            Toast.makeText(getActivity(), "Logging in using instagram failed", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onDestroy() {
        // Hides the soft keyboard tied to this screen's window before teardown. Failures are only
        // logged, so super.onDestroy still runs.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(signInWithInstagramButton.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Looks up every widget from the inflated view. It must run after view is set in onCreateView
     * and before buttonActions, which attaches listeners to these fields.
     */
    private void findViewByIdAndSetFont() {

        title = (TextView) view.findViewById(R.id.title);
        userNameInput = (RoundedBorderedTextInputLayout) view.findViewById(R.id.textInputUserName);
        firstNameInput = (RoundedBorderedTextInputLayout) view.findViewById(R.id.textInputFirstName);
        lastNameInput = (RoundedBorderedTextInputLayout) view.findViewById(R.id.textInputLastName);
        passwordInput = (RoundedBorderedTextInputLayout) view.findViewById(R.id.textInputPassword);
        emailInput = (RoundedBorderedTextInputLayout) view.findViewById(R.id.textInputEmail);

        backButton = (ImageView) view.findViewById(R.id.back);
        signInWithFacebookButton = (ImageView) view.findViewById(R.id.signin_with_facebook);
        signInWithInstagramButton = (ImageView) view.findViewById(R.id.signin_with_instagram);
        signupButton = (Button) view.findViewById(R.id.signup);
        // Replaces the dialog made in onCreate, so later show and dismiss calls act on this
        // instance.
        progress = new MyProgressDialog(getActivity());
        tt1 = (LinearLayout) view.findViewById(R.id.tt1);
        emailEditText = (EditText) view.findViewById(R.id.email);
        passwordEditText = (EditText) view.findViewById(R.id.password);
        usernameEditText = (EditText) view.findViewById(R.id.username);
        businessEditText = (EditText) view.findViewById((R.id.business_name));
        firstNameEditText = (EditText) view.findViewById(R.id.firstname);
        lastNameEditText = (EditText) view.findViewById(R.id.lastname);
        referralCodeEditText = (EditText) view.findViewById(R.id.referralcode);
        termsAndConditions = (TextView) view.findViewById(R.id.tvterms);
    }

    /**
     * Checks text length against minChar and maxChar, where a maxChar of 0 means no upper limit. A
     * null or empty errorMsg falls back to a built text, such as input_more, then minChar, then
     * characters. The layout error is set or cleared on every call, and the result is true when no
     * message was produced.
     */
    private boolean validateLength(EditText toValidate, final int minChar, final int maxChar, String errorMsg, TextInputLayout inputLayout) {
        String msg = null;
        if (toValidate.getText().toString().equals("") || toValidate.getText().toString().length() < minChar) {
            msg = errorMsg == null || errorMsg.isEmpty() ? getString(R.string.input_more) + minChar + getString(R.string.characters) : errorMsg;
            // Saves the original background under a tag keyed by the red underline resource id,
            // but only when no copy is stored yet. Without this guard, a second failed check would
            // store the red background over the original.
            if (toValidate.getTag(R.drawable.editbox_red_underline) == null) {
                toValidate.setTag(R.drawable.editbox_red_underline, toValidate.getBackground());
            }
            toValidate.setBackgroundResource(R.drawable.editbox_red_underline);
        } else if (maxChar != 0 && toValidate.getText().toString().length() > maxChar) {
            msg = (errorMsg == null || errorMsg.isEmpty() ? getString(R.string.input_less) + maxChar + getString(R.string.characters) : errorMsg);
        }
        // On success, restores the saved background and clears the tag, so the next failure saves
        // a fresh original. Example: fail, fail, pass restores the original once and leaves the
        // tag empty.
        if (msg == null && toValidate.getTag(R.drawable.editbox_red_underline) != null) {
            toValidate.setBackgroundDrawable((Drawable) toValidate.getTag(R.drawable.editbox_red_underline));
            toValidate.setTag(R.drawable.editbox_red_underline, null);
        }
        inputLayout.setError(msg);
        return msg == null;
    }

    /**
     * Rejects text that holds a plain space character. Other whitespace, such as a tab, passes
     * this check.
     */
    private boolean validateUsernameWithoutSpace(EditText toValidate, String errorMsg, TextInputLayout inputLayout) {
        String msg = null;
        if (toValidate.getText().toString().contains(" ")) {
            msg = (errorMsg == null || errorMsg.isEmpty() ? getString(R.string.req_pattern) : errorMsg);
        }
        inputLayout.setError(msg);
        return msg == null;
    }

    /**
     * Patterns.EMAIL_ADDRESS must match the whole text, so leading or trailing spaces make the
     * email invalid.
     */
    private boolean validateEmail(EditText toValidate, String errorMsg, TextInputLayout inputLayout) {
        if (errorMsg == null || errorMsg.isEmpty())
            errorMsg = getString(R.string.insert_valid_email);
        String msg = null;
        if (!Patterns.EMAIL_ADDRESS.matcher(toValidate.getText().toString()).matches()) {
            msg = errorMsg;
        }
        inputLayout.setError(msg);
        return msg == null;
    }

    /**
     * Fails only for an empty string; a field holding only spaces counts as filled.
     */
    private boolean validateNotEmpty(EditText toValidate, String errorMsg, TextInputLayout inputLayout) {
        String msg = null;
        if (errorMsg == null || errorMsg.isEmpty())
            errorMsg = getString(R.string.filed_empty);
        if (toValidate.getText().toString().isEmpty())
            msg = errorMsg;

        inputLayout.setError(msg);
        return msg == null;
    }

    /**
     * Attaches the sign-up, Facebook, back and Instagram handlers and builds the InstagramApp
     * client. It relies on findViewByIdAndSetFont having filled the widget fields.
     */
    private void buttonActions() {
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Without a network the click does nothing at all, not even validation or an
                    // error message.
                    if (CheckNetworkAvailabl.isNetworkAvailable(getActivity())) {
                        getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Clicks")
                                .setAction("Click")
                                .setLabel("Sign up in SingUp view")
                                .build());

                        // The checks are chained with &&, so after the first failure the later
                        // validators are not called. Only the first failing field receives a fresh
                        // error message.
                        boolean isFieldsFilled = true;
                        // Business accounts don't need first and last name
                        if (!isBusinessUser) {
                            isFieldsFilled = isFieldsFilled && validateLength(firstNameEditText, 1, 0, "Enter first name at least 3 to 20 characters long.", firstNameInput);
                            isFieldsFilled = isFieldsFilled && validateLength(lastNameEditText, 1, 0, "Enter last name at least 3 to 20 characters long.", lastNameInput);
                        }

                        // Tests only the first character against the userNamePattern resource. A
                        // mismatch sets the error directly and, by clearing isFieldsFilled, skips
                        // every later check in the chain.
                        if (!usernameEditText.getText().toString().isEmpty()) {
                            String of = "" + (usernameEditText.getText().toString()).charAt(0);
                            Pattern regex = Pattern.compile(getString(R.string.userNamePattern));
                            if (!regex.matcher(of).matches()) {
                                isFieldsFilled = false;
                                userNameInput.setError("User name can only start with a letter");
                            }
                        }
                        // A minChar of 1 and maxChar of 0 mean any non-empty user name passes this
                        // length check.
                        isFieldsFilled = isFieldsFilled && validateLength(usernameEditText, 1, 0, "Enter user name at least 3 and 20 characters long.", userNameInput);
                        isFieldsFilled = isFieldsFilled && validateUsernameWithoutSpace(usernameEditText, "User name should not accept space characters.", userNameInput);
                        isFieldsFilled = isFieldsFilled && validateNotEmpty(emailEditText, "Enter Email Address.", emailInput);
                        isFieldsFilled = isFieldsFilled && validateEmail(emailEditText, "Please fill Email in correct format eg. abc@mail.example", emailInput);
                        // The password is the only field with both bounds: 5 characters fails, 6
                        // to 20 pass, and 21 fails.
                        isFieldsFilled = isFieldsFilled && validateLength(passwordEditText, 6, 20, "Enter password at least 6 to 20 characters long.", passwordInput);


                        if (isFieldsFilled) {
                            // Runs only after all checks pass; a password containing a space stops
                            // here, before any request is sent.
                            if ((passwordEditText.getText().toString()).contains(" ")) {
                                Toast.makeText(getActivity(), "Please enter valid password.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // First request, which asks the server whether the email and user name
                            // are free. The user name is URL-encoded as UTF-8, while the email is
                            // sent as typed.
                            HttpPost request = AlraniaUserRequestFactory.getCheckUserName(emailEditText.getEditableText().toString(), URLEncoder.encode(usernameEditText.getEditableText().toString(), "UTF-8"));

                            Response.Listener<JSONObject> listener = new Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A response field of "1" lets the sign-up request be
                                        // built. Any other value shows the already-exists toast,
                                        // and a missing field throws into the catch below.
                                        if (response.getString("response").equals("1")) {
                                            String str = "User";
                                            if (isBusinessUser) {
                                                str = "Business";
                                            }
                                            String role = str;
                                            double longtitude = getLongtitude();
                                            double latitude = getLatitude();
                                            // The names are URL-encoded as UTF-8, so "Ana Maria"
                                            // is sent as "Ana+Maria". Email and password go as
                                            // typed.
                                            String firstname = URLEncoder.encode(firstNameEditText.getEditableText().toString(), "UTF-8");
                                            String lastname = URLEncoder.encode(lastNameEditText.getEditableText().toString(), "UTF-8");
                                            String username = URLEncoder.encode(usernameEditText.getEditableText().toString(), "UTF-8");
                                            String email = emailEditText.getEditableText().toString();
                                            String password = passwordEditText.getEditableText().toString();

                                            // A referral code already held in SignActivity wins
                                            // over the typed one. The field text is used only when
                                            // that static value is empty.
                                            String referralcode = SignActivity.referral_code.isEmpty()
                                                    ?
                                                    referralCodeEditText.getEditableText().toString()
                                                    :
                                                    SignActivity.referral_code;

                                            String deviceToken = getDeviceToken();
                                            String businessName;
                                            // A null editable gives a null business name;
                                            // otherwise the text is sent, which can be empty.
                                            if (businessEditText.getEditableText() == null) {
                                                businessName = null;
                                            } else {
                                                businessName = businessEditText.getEditableText().toString();
                                            }
                                            // The arguments go in order: role, encoded names,
                                            // credentials, referral code, device token and
                                            // business name. The empty strings fill slots this
                                            // path does not use, and the coordinates are narrowed
                                            // from double to float.
                                            HttpPost request = AlraniaUserRequestFactory.getSignUpRequest(role,
                                                    firstname,
                                                    lastname,
                                                    username,
                                                    email,
                                                    password,
                                                    referralcode,
                                                    "",
                                                    deviceToken,
                                                    businessName,
                                                    "", "",
                                                    (float) longtitude, (float) latitude,
                                                    getString(R.string.lang_login));
                                            Listener<JSONObject> listener = new Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    System.out.println(response);
                                                    progress.dismiss();
                                                    // Hides the keyboard only when some view has focus,
                                                    // because that view supplies the window token.
                                                    if (getActivity().getCurrentFocus() != null) {
                                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                                    }
                                                    Gson g = new Gson();
                                                    // Gson maps the reply onto AlraniaUser. The user is
                                                    // marked first-time and stored with setUser before
                                                    // the response code is examined.
                                                    AlraniaUser fuser = g.fromJson(response.toString(), AlraniaUser.class);
                                                    fuser.setIsFirstTime("1");
                                                    setUser(fuser);
                                                    try {
                                                        // notificationsCount is copied into MyPrefs only
                                                        // when present. A failure here is logged and does
                                                        // not stop the login.
                                                        if (response.has("notificationsCount")) {
                                                            SharedPreferences prefs = getActivity().getSharedPreferences(
                                                                    "MyPrefs", Context.MODE_PRIVATE);
                                                            prefs.edit().putString("notificationsCount", response.getString("notificationsCount")).apply();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // The reply counts only while loggingIn is set, and
                                                    // clearing it here means it is handled once. When
                                                    // the flag is already false, a generic error toast
                                                    // is shown instead.
                                                    if (loggingIn) {
                                                        loggingIn = false;
                                                        // A response of "1" records email as the login type
                                                        // and hands the user to SignActivity. Otherwise the
                                                        // server's msg field is shown, or a generic text
                                                        // when msg is missing.
                                                        if (fuser.getResponse().equals("1")) {
                                                            getSharedPreferences().edit().putString("login_type", "email").apply();
                                                            ((SignActivity) getActivity()).signInUser(fuser);
                                                        } else {
                                                            try {
                                                                Toast.makeText(getActivity(), "There was an error registering the user: "+response.getString("msg"), Toast.LENGTH_LONG).show();
                                                            } catch (JSONException e) {
                                                                Toast.makeText(getActivity(), "There was an error registering the user", Toast.LENGTH_LONG).show();
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } else {
                                                        Toast.makeText(getActivity(), "There was an error registering the user", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            };

                                            ErrorListener errorListener = new ErrorListener() {

                                                @Override
                                                public void onErrorResponse(VolleyError response) {
                                                    System.out.println(response);
                                                    progress.dismiss();
                                                    // A null message and the literal text "null" both
                                                    // fall back to the plain error toast.
                                                    if (response.getMessage() != null && !response.getMessage().equals("null"))
                                                        Toast.makeText(getActivity(), "There was an error logging in the user: " + response.getMessage(), Toast.LENGTH_LONG).show();
                                                    else
                                                        Toast.makeText(getActivity(), "There was an error logging in the user", Toast.LENGTH_LONG).show();
                                                }
                                            };
                                            // The sign-up request is dispatched, then the dialog
                                            // is shown and loggingIn is set. The success handler
                                            // above reads loggingIn when the reply arrives.
                                            new AlraniaServiceManager(request, listener, errorListener, getActivity()).executePostAndCheckInternet();
                                            progress.show();
                                            loggingIn = true;
                                        } else {
                                            progress.dismiss();
                                            Toast.makeText(getActivity(), "User name and/or Email already exist. Please provide different Email or User name.", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception exp) {
                                        // Any exception while reading the check reply or building
                                        // the sign-up request, such as a JSON or encoding error,
                                        // is logged and only dismisses the dialog.
                                        exp.printStackTrace();
                                        progress.dismiss();
                                    }

                                }

                            };
                            ErrorListener errorListener = new ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError response) {
                                    progress.dismiss();
                                    if (response.getMessage() != null && !response.getMessage().equals("null"))
                                        Toast.makeText(getActivity(), "There was an error logging in the user: " + response.getMessage(), Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(getActivity(), "There was an error logging in the user", Toast.LENGTH_LONG).show();
                                }

                            };
                            // Sends the availability check and shows the dialog; its listener
                            // above continues to the sign-up request.
                            new AlraniaServiceManager(request, listener, errorListener, getActivity()).executePostAndCheckInternet();
                            progress.show();
                        }
                    }
                } catch (Exception e) {
                    // Catches failures before the check is sent, such as URLEncoder's checked
                    // encoding exception; these are only logged.
                    e.printStackTrace();
                }
            }
        });
        signInWithFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckNetworkAvailabl.isNetworkAvailable(getActivity())) {
                    progress.show();
                    // Login starts from this fragment, so its result arrives in this fragment's
                    // onActivityResult and is passed on to callbackManager.
                    LoginManager.getInstance().logInWithReadPermissions(SignupAndRegisterFragment.this, permissionNeeds);
                    getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Clicks")
                            .setAction("Click")
                            .setLabel("SignUp with Facebook in SignUp view")
                            .build());
                }

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole hosting activity, not just this fragment.
                getActivity().finish();

            }
        });
        // Each buttonActions call builds one InstagramApp from the client id, secret and callback
        // string resources; instagramListener receives its result.
        mApp = new InstagramApp(getActivity(), getResources().getString(R.string.instagram_client_id),
                getResources().getString(R.string.instagram_client_secret),
                getResources().getString(R.string.instagram_callback));
        mApp.setListener(instagramListener);
        signInWithInstagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckNetworkAvailabl.isNetworkAvailable(getActivity())) {

                    getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("Clicks")
                            .setAction("Click")
                            .setLabel("Sign up with instagram")
                            .build());
                    // The stored token is reset before authorize, so every click runs a fresh
                    // authorization instead of reusing an old token.
                    mApp.resetAccessToken();
                    mApp.authorize();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_signup_and_register, container, false);

        //init widgets
        try {
            findViewByIdAndSetFont();
            buttonActions();
            // Arguments are optional; with no bundle, or SIGNIN absent or false, the sign-up title
            // is shown.
            if (getArguments() != null && getArguments().getBoolean(SIGNIN)) {
                title.setText(getString(R.string.sign_in));
            } else {
                title.setText(getString(R.string.sign_up));
            }


            // Builds the terms notice with two tappable ranges inside one string.
            SpannableString sp = new SpannableString("By clicking \"Create Account\" you agree to the Terms of Use and Privacy Policy");
            final ForegroundColorSpan fcsGray = new ForegroundColorSpan(Color.DKGRAY);
            // Grays the whole text first; the clickable spans below are layered over their parts.
            sp.setSpan(fcsGray, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Opens WebViewActivity with the page address passed in the "URL" extra.
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("URL", "http://www.storefront.example/pages/content/terms-and-conditions");
                    startActivity(intent);
                }
            };
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("URL", "http://www.storefront.example/pages/content/terms-and-conditions");
                    startActivity(intent);
                }
            };

            // In this 77-character text, "Terms" starts at 46 and " and" at 58, so the first link
            // covers "Terms of Use". "Privacy" starts at 63, so the second link covers 63 to 77,
            // "Privacy Policy". If either word were removed, indexOf would return -1 and setSpan
            // would throw.
            sp.setSpan(clickableSpan1, sp.toString().indexOf("Terms"), sp.toString().indexOf(" and"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(clickableSpan2, sp.toString().indexOf("Privacy"), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsAndConditions.setText(sp);
            // LinkMovementMethod is needed for the ClickableSpans to receive taps at all.
            termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        progress = new MyProgressDialog(getActivity());
        // Permission list used by the Facebook button handler set up in buttonActions.
        permissionNeeds=Arrays.asList("public_profile", "email", "user_friends", "user_photos");
        super.onCreate(savedInstanceState);
        // callbackManager must exist before the callback is registered. Registering on the
        // LoginManager singleton makes this fragment the receiver of later Facebook results.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResults) {

                        // After login, a Graph "me" request fetches the fields set below using the
                        // new token; onCompleted runs when it returns.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResults.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        {
                                            // The dialog may already be showing from the button
                                            // click; showing it again keeps it up during the Graph
                                            // step.
                                            if (progress != null) {
                                                progress.show();
                                            }
                                            Log.v("Facebook Response", response.toString());
                                            try {
                                                // Any HTTP status other than 200 reports the Graph
                                                // error and ends the flow.
                                                if (response.getConnection().getResponseCode() != 200) {
                                                    handleError(response.getError().toString());
                                                    progress.dismiss();
                                                    return; // No point to continue
                                                }
                                                // First and last name are required, and either one
                                                // missing ends the flow with an error. A missing
                                                // email only falls back to an empty string.
                                                if (object.has("first_name")) {
                                                    fb_fnm = object.getString("first_name");
                                                } else {
                                                    handleError("Facebook account is not registered with first name");
                                                    Log.e("Facebook Login error", "Facebook account is not registered with first name");
                                                    progress.dismiss();
                                                    return;
                                                }
                                                if (object.has("last_name")) {
                                                    fb_lnm = object.getString("last_name");
                                                } else {
                                                    handleError("Facebook account is not registered with last name");
                                                    Log.e("Facebook Login error", "Facebook account is not registered with last name");
                                                    progress.dismiss();
                                                    return;
                                                }
                                                if (object.has("email"))
                                                    fb_email = object.getString("email");
                                                else {
                                                    fb_email = "";
                                                    Log.e("Facebook Login error", "Facebook account is not registered with email");
                                                }
                                                AccessToken accessToken = loginResults.getAccessToken();
                                                id = accessToken.getUserId();
                                                // Builds the large profile picture address from the
                                                // Facebook user id.
                                                final URL imageURL = new URL("https://graph.facebook.com/" + id + "/picture?type=large");
                                                // Download the profile picture off the main thread
                                                Thread t = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Bitmap resImage = null;
                                                        try {
                                                            // Any IOException, or bytes that do not decode,
                                                            // leave resImage null. loginUserUsingFacebook is
                                                            // still called from this worker thread either way.
                                                            resImage = BitmapFactory.decodeStream(imageURL.openConnection().getInputStream());
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        loginUserUsingFacebook(resImage, fb_email);
                                                    }
                                                });
                                                t.start();
                                            } catch (Exception e) {
                                                // Any failure in the Graph handling dismisses the
                                                // dialog and reports the message when one exists.
                                                e.printStackTrace();
                                                progress.dismiss();
                                                if (e.getMessage() != null) {
                                                    Log.e("Facebook Login error", e.getMessage());
                                                    handleError(e.getMessage());
                                                }
                                            }

                                        }

                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Limits the Graph reply to these fields; only the names and email are
                        // read above.
                        parameters.putString("fields", "id,name,email,gender,birthday,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // On cancel, only the dialog is closed and both social buttons are enabled
                        // again.
                        try {
                            progress.dismiss();
                            signInWithFacebookButton.setEnabled(true);
                            signInWithInstagramButton.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        try {
                            progress.dismiss();
                            // Shows the SDK's localized message and enables both social buttons
                            // again.
                            handleError("There was an error logging in with Facebook: " + error.getLocalizedMessage());
                            signInWithFacebookButton.setEnabled(true);
                            signInWithInstagramButton.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the keyboard using the Instagram button's window token, which exists because
        // onCreateView runs before onStart.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(signInWithInstagramButton.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to callbackManager; without this, the Facebook callbacks registered
        // in onCreate would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        Log.v("google", "1-resume");
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes a showing dialog so it does not outlive the paused screen.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

    }

    /**
     * Asks the server about the Facebook account using the device token, the current token's user
     * id and token, the Graph email and the language string. A response of "-1" opens
     * SignUpFragment prefilled with the Graph profile and picture; any other value means an
     * account exists, and a dialog offers sign-in.
     */
    private void loginUserUsingFacebook(Bitmap responseImage, String email) {
        Log.v("inside", "" + loggingIn);
        HttpPost request = AlraniaUserRequestFactory.getFacebookLoginRequestSignUp(getDeviceToken(), AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken(), email, getString(R.string.lang_login));

        loginSuccessListener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Gson g = new Gson();
                    AlraniaUser fuser = g.fromJson(response.toString(), AlraniaUser.class);
                    fuser.setIsFirstTime("1");
                    // The parsed user is stored before its response code is checked; the
                    // existing-account branch clears it again.
                    setUser(fuser);
                    try {
                        if (response.has("notificationsCount")) {
                            SharedPreferences prefs = getActivity().getSharedPreferences(
                                    "MyPrefs", Context.MODE_PRIVATE);
                            prefs.edit().putString("notificationsCount", response.getString("notificationsCount")).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("CheckSocialFB Response", "" + response.toString());
                    // Any response other than "-1" is treated as an existing account, so the
                    // stored user is cleared and a dialog offers the sign-in screen.
                    if (!fuser.getResponse().equals("-1")) {
                        setUser(null);
                        progress.dismiss();
                        Log.v("inside else", "else" + loggingIn);
                        loggingIn = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("There's an account already created with this facebook account email " + fuser.getEmail() + ", sign in using Facebook(or Gmail/Instagram)")
                                .setCancelable(false)
                                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.setCustomAnimations(R.anim.in_bottom_to_up, R.anim.fade_out, R.anim.fade_in, R.anim.out_up_to_bottom);
                                        SigninAndRegisterFragment signinAndRegisterFragment = new SigninAndRegisterFragment();
                                        Bundle args = new Bundle();
                                        signinAndRegisterFragment.setArguments(args);
                                        transaction.replace(R.id.main, signinAndRegisterFragment).addToBackStack(null);
                                        // Adds the sign-in fragment to the back stack.
                                        // commitAllowingStateLoss lets the commit go ahead even
                                        // after the activity state has been saved.
                                        transaction.commitAllowingStateLoss();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else {
                        progress.dismiss();
                        // Fills the arguments of the instance from getInstance with the server
                        // reply, the Graph profile, the picture, the device token and the Facebook
                        // credentials, then sets them back.
                        SignUpFragment singupFragment = SignUpFragment.getInstance(fuser);
                        Bundle args = singupFragment.getArguments();
                        args.putString("userResponse", response.toString());
                        args.putString("firstname", fb_fnm);
                        args.putString("lastname", fb_lnm);
                        args.putString("email", fb_email);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The picture is stored as raw PNG bytes under photoBase64; the quality
                        // value has no effect on PNG.
                        responseImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        args.putByteArray("photoBase64", stream.toByteArray());
                        args.putString("device_token", getDeviceToken());
                        args.putString("facebookToken", AccessToken.getCurrentAccessToken().getToken());
                        args.putString("userFacebookId", AccessToken.getCurrentAccessToken().getUserId());
                        args.putString("social_type", "facebook");
                        singupFragment.setArguments(args);
                        // The bitmap and Facebook id are also set directly on the fragment,
                        // besides the PNG bytes in its arguments.
                        singupFragment.bmp = responseImage;
                        singupFragment.id = id;
                        // Replaces the whole content area, android.R.id.content, rather than the
                        // R.id.main container used by the sign-in dialog.
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(android.R.id.content, singupFragment, singupFragment.TAG).commitAllowingStateLoss();
                    }
                    // Clears loggingIn after either branch; any exception in this handler is only
                    // logged.
                    loggingIn = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        loginErrorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError response) {
                progress.dismiss();
                // A failed request dismisses the dialog and enables both social buttons again
                // before the error is shown.
                signInWithFacebookButton.setEnabled(true);
                signInWithInstagramButton.setEnabled(true);
                handleError(response, "There was an error logging in the user with facebook");
            }
        };
        try {
            makeRequestJSONObjectRequest(request, loginSuccessListener, loginErrorListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginUserUsingInstagram() {

        // Only an access token equal to the empty string stops here with a toast. Any other value,
        // null included, goes on to load the picture.
        if (mApp.getAccessToken() != null && mApp.getAccessToken().equals("")) {
            Toast.makeText(getActivity(), "Error loading your instagram data", Toast.LENGTH_LONG).show();
        } else {
            // Glide loads the profile picture as a Bitmap. On failure the bundled loadingt
            // drawable is decoded instead, so checkUserAndLogin runs in both cases.
            GlideApp.with(this).asBitmap().load(mApp.getPictureUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    checkUserAndLogin(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    Bitmap responseImage = BitmapFactory.decodeResource(getResources(), R.drawable.loadingt);
                    checkUserAndLogin(responseImage);
                }
            });

            // Shown right after the load starts; checkUserAndLogin's handlers dismiss it.
            progress.show();
        }
    }

    /**
     * Sends the Instagram id for a server check. Whatever string the response field holds, the
     * flow continues to signInUserWithInstagram. Only a missing field (JSONException) or a network
     * error stops it, and both reset the Instagram token.
     */
    protected void checkUserAndLogin(final Bitmap responseImage) {
        final HttpPost request = AlraniaUserRequestFactory.getCheckInstagramUserRequest(mApp.getId());

        makeRequestJSONObjectRequest(request, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("response").equals("1")) {
                        progress.dismiss();
                        signInUserWithInstagram(responseImage);
                    }
                    else {
                        progress.dismiss();
                        signInUserWithInstagram(responseImage);
                    }
                } catch (JSONException e) {
                    progress.dismiss();
                    mApp.resetAccessToken();
                    handleError("There was an error verifying your account against our server!");
                    e.printStackTrace();
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mApp.resetAccessToken();
                signInWithFacebookButton.setEnabled(true);
                signInWithInstagramButton.setEnabled(true);
                handleError(error, "There was an error verifying your account against our server!");
                progress.dismiss();
            }
        });
    }

    /**
     * Posts the Instagram login with the device token, access token, Instagram id and language
     * string. A response of "-1" opens SignUpFragment prefilled from the Instagram profile; any
     * other value shows the existing-account dialog.
     */
    private void signInUserWithInstagram(final Bitmap responseImage) {

        HttpPost request = AlraniaUserRequestFactory.getInstagramLoginRequestSignUp(getDeviceToken(), mApp.getAccessToken(), mApp.getId(), getString(R.string.lang_login));

        loginSuccessListener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson g = new Gson();
                // The parsed user is kept in in_user and marked first-time; unlike the Facebook
                // path, it is not stored with setUser first.
                in_user = g.fromJson(response.toString(), AlraniaUser.class);
                in_user.setIsFirstTime("1");
                try {
                    if (response.has("notificationsCount")) {
                        SharedPreferences prefs = getActivity().getSharedPreferences(
                                "MyPrefs", Context.MODE_PRIVATE);
                        prefs.edit().putString("notificationsCount", response.getString("notificationsCount")).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("info", "Name:" + mApp.getName() + " UserName:" + mApp.getUserName() + " Id:" + mApp.getPictureUrl());

                // Any response other than "-1" means an account exists. The sign-in fragment then
                // replaces R.id.main without being added to the back stack.
                if (!in_user.getResponse().equals("-1")) {

                    setUser(null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("There's an account already created with this Instagram account email " + in_user.getEmail() + ", sign in using Facebook(or Gmail/Instagram)")
                            .setCancelable(false)
                            .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.anim.in_bottom_to_up, R.anim.fade_out, R.anim.fade_in, R.anim.out_up_to_bottom);
                                    SigninAndRegisterFragment signinAndRegisterFragment = new SigninAndRegisterFragment();
                                    Bundle args = new Bundle();
                                    signinAndRegisterFragment.setArguments(args);
                                    transaction.replace(R.id.main, signinAndRegisterFragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    try {
                        SignUpFragment singupFragment = SignUpFragment.getInstance(in_user);
                        Bundle args = singupFragment.getArguments();
                        args.putString("userResponse", response.toString());
                        // Splits the Instagram name on spaces: "Ana Maria Silva" gives firstname
                        // "Ana" and lastname "Maria". A single-word name gives an empty lastname.
                        args.putString("firstname", mApp.getName().split(" ")[0]);
                        args.putString("lastname", mApp.getName().split(" ").length > 1 ? mApp.getName().split(" ")[1] : "");
                        args.putString("username", mApp.getUserName());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The picture is stored as raw PNG bytes under photoBase64, as in the
                        // Facebook path.
                        responseImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        args.putByteArray("photoBase64", stream.toByteArray());
                        args.putString("device_token", getDeviceToken());
                        args.putString("instagramToken", mApp.getAccessToken());
                        args.putString("instagramId", mApp.getId());
                        args.putString("social_type", "instagram");
                        singupFragment.setArguments(args);
                        singupFragment.bmp = responseImage;
                        singupFragment.setArguments(args);
                        // Replaces the whole content area with the prefilled SignUpFragment using
                        // a plain commit.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                .replace(android.R.id.content, singupFragment, singupFragment.TAG).commit();
                        progress.dismiss();
                        progress.dismiss();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        };

        loginErrorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError response) {
                // Besides the usual cleanup, this path resets the Instagram token, so the next
                // attempt starts a fresh authorization.
                progress.dismiss();
                signInWithFacebookButton.setEnabled(true);
                signInWithInstagramButton.setEnabled(true);
                handleError(response, "There was an error logging in the user with Instagram");
                mApp.resetAccessToken();
            }
        };
        makeRequestJSONObjectRequest(request, loginSuccessListener, loginErrorListener);
    }
}
