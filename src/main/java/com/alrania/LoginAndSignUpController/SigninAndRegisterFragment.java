/*
 * Runs a sign-in screen that logs a user in with email and password, Facebook, Google or
 * Instagram, and on success passes the parsed AlraniaUser to the hosting SignActivity's
 * signInUser. onCreate builds the shared loading dialog, the Facebook callback manager and the
 * auto-managed Google client, and onCreateView binds the views and attaches a click listener for
 * each route. Each route gets an identity from its provider, posts it to the server through
 * AlraniaUserRequestFactory, parses the JSON reply with Gson and copies the notification counters
 * into the "MyPrefs" preferences before signing in, or offers a sign-up dialog when the reply's
 * response is "-1". Results from started activities come back through onActivityResult, which
 * sends the RC_SIGN_IN request to the Google handler and every other request to the Facebook
 * callback manager. While a request is running the loading dialog is shown and some other buttons
 * are disabled; the error paths dismiss the dialog and re-enable the buttons.
 */
package com.alrania.LoginAndSignUpController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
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
import com.alrania.Utils.instagram.InstagramApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because onCreate passes this fragment to enableAutoManage
 * when it builds the Google client.
 */
public class SigninAndRegisterFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener{
    private ImageView backButton;
    private Button signInWithEmailButton;
    private ImageView signInWithFacebookButton;
    private ImageView signInWithInstagramButton;
    private ImageView signInWithGoogleButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private TextView createNewAccount;
    private TextView tvRecoverAccount;
    /**
     * First name, last name and email read from the Facebook Graph reply; fb_email is later read
     * by the worker thread that downloads the profile picture.
     */
    String fb_fnm;
    String fb_lnm;
    String fb_email;
    /**
     * Facebook read permissions, filled in onCreate and requested by the Facebook button.
     */
    List<String> permissionNeeds;
    /**
     * Must be the same instance that is registered with LoginManager in onCreate and fed results
     * in onActivityResult, or the Facebook callback never fires.
     */
    private CallbackManager callbackManager;
    /**
     * A single dialog shared by every login route; it is created in onCreate, so it exists before
     * any click listener can use it.
     */
    public MyProgressDialog loadingDialog;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code that onActivityResult uses to tell the Google sign-in result apart from the
     * Facebook one.
     */
    private static final int RC_SIGN_IN = 10;
    private boolean loggingIn;
    /**
     * The Facebook and Instagram flows both reassign these two listeners for each request they
     * send.
     */
    private Response.ErrorListener loginErrorListener;
    private Response.Listener<JSONObject> loginSuccessListener;
    RoundedBorderedTextInputLayout textInputEmail, textInputPassword;

    /**
     * Hides the soft keyboard before the fragment goes away. Any view in the window gives a usable
     * token, and any failure, such as a detached activity, is printed and ignored so that
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            InputMethodManager inputMethodManagerView = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManagerView.hideSoftInputFromWindow(signInWithInstagramButton.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Stores both counters in "MyPrefs" and also their sum as a string, so responses 2 and
     * messages 5 are written as 2, 5 and "7". Each value goes through its own editor and apply
     * call.
     */
    private void setNots(int responses, int messages){
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        settings.edit().putInt("unresponded_requests_cnt", responses).apply();
        settings.edit().putInt("unread_messages_cnt", messages).apply();
        settings.edit().putString("un_total_cnt", String.valueOf(messages + responses)).apply();
    }

    /**
     * Shared recovery step for the Facebook flow: it dismisses the dialog only when it is showing
     * and re-enables all four sign-in buttons.
     */
    private void restoreSignInButtons() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        signInWithFacebookButton.setEnabled(true);
        signInWithEmailButton.setEnabled(true);
        signInWithInstagramButton.setEnabled(true);
        signInWithGoogleButton.setEnabled(true);
    }

    /**
     * Returns false and shows the message on the layout when the field is empty, and otherwise
     * clears any earlier error. A null or empty message falls back to the filed_empty string
     * resource.
     */
    private boolean validateNotEmpty(EditText editText, String type, TextInputLayout inputLayout) {
        if (type == null || type.isEmpty()) type = getString(R.string.filed_empty);

        if (editText.getText().toString().isEmpty()) {
            inputLayout.setError(type);
            return false;
        } else {
            inputLayout.setError(null);
            return true;
        }
    }

    /**
     * Checks min <= length <= max. An empty or too-short value also swaps in a red underline,
     * while a too-long value only sets the error text. For example, with min 6 and the text "abc"
     * (length 3) the first branch runs, and with no message given it builds input_more + "6" +
     * characters.
     */
    private boolean validateLength(EditText editText, int min, int max,String type, TextInputLayout inputLayout) {
        if (editText.getText().toString().equals("") || editText.getText().toString().length() < min) {
            if (type == null || type.isEmpty()) {
                type = getString(R.string.input_more) + min + getString(R.string.characters);
            }
            // The original background is kept in a tag keyed by the red drawable's id only on the
            // first failure, so repeated failures cannot overwrite it with the red one.
            if (editText.getTag(R.drawable.editbox_red_underline) == null) {
                editText.setTag(R.drawable.editbox_red_underline, editText.getBackground());
            }
            editText.setBackgroundResource(R.drawable.editbox_red_underline);
            inputLayout.setError(type);
            return false;
        } else if (editText.getText().toString().length() > max) {
            if (type == null || type.isEmpty()) {
                type = getString(R.string.input_less) + max + getString(R.string.characters);
            }
            inputLayout.setError(type);
            return false;
        } else {
            // On success the saved background is put back and the tag is cleared, so the next
            // failure saves a fresh original.
            if (editText.getTag(R.drawable.editbox_red_underline) != null) {
                editText.setBackgroundDrawable((Drawable) editText.getTag(R.drawable.editbox_red_underline));
                editText.setTag(R.drawable.editbox_red_underline, null);
            }
            inputLayout.setError(null);
            return true;
        }
    }

    /**
     * Binds the layout views and attaches every click listener. If a NullPointerException is
     * thrown anywhere in the try block, the remaining wiring is skipped and the inflated view is
     * still returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.signin_register_layout, container, false);
        try {

            tvRecoverAccount = rootView.findViewById(R.id.tvRecoverAccount);
            backButton = rootView.findViewById(R.id.back);
            signInWithEmailButton = rootView.findViewById(R.id.signin_with_email);
            signInWithFacebookButton = rootView.findViewById(R.id.signin_with_facebook);
            signInWithInstagramButton = rootView.findViewById(R.id.signin_with_instagram);
            signInWithGoogleButton = rootView.findViewById(R.id.signin_with_googleplus);
            emailEditText = rootView.findViewById(R.id.email);
            passwordEditText = rootView.findViewById(R.id.password);
            createNewAccount = rootView.findViewById(R.id.tvCreateAccount);
            textInputEmail = rootView.findViewById(R.id.textInputEmail);
            textInputPassword = rootView.findViewById(R.id.textInputPassword);

            // The clickable span starts at offset 28, the length of "Don't have Alrania account? "
            // (28 characters), so it covers only "Sign up here" up to the end of the 40-character
            // string. Rewording this text means recomputing that offset.
            String signUpTxt = "Don't have Alrania account? Sign up here";

            SpannableString ss = new SpannableString(signUpTxt);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // Puts the sign-up fragment in the R.id.main container and adds it to the back
                    // stack so Back returns here. commitAllowingStateLoss lets the commit go ahead
                    // even after the activity has saved its state.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    ft.setCustomAnimations(R.anim.in_bottom_to_up, R.anim.fade_out,
                            R.anim.fade_in, R.anim.out_up_to_bottom);
                    SignupAndRegisterFragment signupAndRegisterFragment = new SignupAndRegisterFragment();
                    Bundle args = new Bundle();
                    signupAndRegisterFragment.setArguments(args);
                    ft.replace(R.id.main, signupAndRegisterFragment).addToBackStack(null);
                    ft.commitAllowingStateLoss();

                }
            };
            // Only "Sign up here" is clickable
            ss.setSpan(clickableSpan, 28, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            // LinkMovementMethod is what sends taps on the span to ClickableSpan.onClick; without
            // it the text would not react.
            createNewAccount.setText(ss);
            createNewAccount.setMovementMethod(LinkMovementMethod.getInstance());


            // Email login validates the fields, disables the social buttons, shows the dialog and
            // posts the credentials together with the device token and language string.
            signInWithEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CheckNetworkAvailabl.isNetworkAvailable(getActivity())) {

                        if (CheckNetworkAvailabl.isNetworkAvailable(getActivity())) {
                            getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Clicks")
                                    .setAction("Click")
                                    .setLabel("Login in Login view")
                                    .build());
                            // The && chain stops at the first failure, so only one field shows an
                            // error. An empty email, for example, fails validateNotEmpty, and both
                            // length checks and the password check are skipped.
                            boolean valid = true;
                            valid = valid && validateNotEmpty(emailEditText, "Please Enter your user name or email to login", textInputEmail);
                            valid = valid && validateLength(emailEditText, 3, 36, "Your user name or email should be at least 3 characters!", textInputEmail);
                            valid = valid && validateLength(passwordEditText, 6, 36, "Password should be at least 6 characters!", textInputPassword);

                            // Returns before any button is disabled, so nothing has to be
                            // restored. The dismiss only covers a dialog left open by another
                            // flow.
                            if (!valid) {
                                if (loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                return;
                            }
                            // The email button itself stays enabled. Both listeners below
                            // re-enable these three buttons on failure.
                            signInWithFacebookButton.setEnabled(false);
                            signInWithGoogleButton.setEnabled(false);
                            signInWithInstagramButton.setEnabled(false);
                            HttpPost loginRequest = AlraniaUserRequestFactory.getUserLoginRequest(emailEditText.getText().toString(), passwordEditText.getText().toString(), getDeviceToken(), getString(R.string.lang_login));

                            // On success the reply is parsed, the counters are stored, and then
                            // the "response" field decides between signing in and showing a toast.
                            Response.Listener<JSONObject> onLoginSuccess = new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (loadingDialog.isShowing())
                                        loadingDialog.dismiss();
                                    // The user is parsed and marked as not first-time before the
                                    // response code is checked, so a failed response still yields
                                    // a AlraniaUser object.
                                    AlraniaUser user = new Gson().fromJson(response.toString(), AlraniaUser.class);
                                    /* Fetch notification numbers */
                                    if (response.has("unresponded_requests_cnt") && response.has("unread_messages_cnt")) {
                                        // Both counters arrive as strings and are parsed with
                                        // Integer.valueOf, so a non-numeric value throws
                                        // NumberFormatException out of this listener.
                                        setNots(Integer.valueOf(response.optString("unresponded_requests_cnt")), Integer.valueOf(response.optString("unread_messages_cnt")));
                                    }
                                    user.setIsFirstTime("0");
                                    // notificationsCount is stored as the raw string. Any failure
                                    // while reading or storing it is printed, and the login goes
                                    // on.
                                    if (response.has("notificationsCount")){
                                        try {
                                            getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                                                    .edit().putString("notificationsCount", response.getString("notificationsCount"))
                                                    .apply();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    // Only the string "1" counts as success. login_type "email" is
                                    // then recorded before the activity takes the user. Any other
                                    // value shows the server's msg, or a generic toast when msg is
                                    // missing.
                                    if (user.getResponse().equals("1")) {
                                        getSharedPreferences().edit().putString("login_type", "email").apply();
                                        ((SignActivity) getActivity()).signInUser(user);
                                    } else {
                                        signInWithFacebookButton.setEnabled(true);
                                        signInWithGoogleButton.setEnabled(true);
                                        signInWithInstagramButton.setEnabled(true);
                                        try {
                                            Toast.makeText(getActivity(), "There was an error logging in the user: " + response.getString("msg"), Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {
                                            Toast.makeText(getActivity(), "There was an error logging in the user", Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            };

                            // Shows Volley's message unless it is null or the literal text "null",
                            // in which case the generic toast is shown.
                            Response.ErrorListener onLoginError = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    if (loadingDialog.isShowing())
                                        loadingDialog.dismiss();
                                    signInWithFacebookButton.setEnabled(true);
                                    signInWithGoogleButton.setEnabled(true);
                                    signInWithInstagramButton.setEnabled(true);

                                    if (error.getMessage() != null && !error.getMessage().equals("null"))
                                        Toast.makeText(getActivity(), "There was an error logging in the user: " + error.getMessage(), Toast.LENGTH_LONG).show();
                                    else {
                                        Toast.makeText(getActivity(), "There was an error logging in the user", Toast.LENGTH_LONG).show();
                                    }
                                }
                            };

                            // The dialog is shown just before the request starts, so both
                            // listeners above can rely on dismissing it.
                            loadingDialog.show();
                            new AlraniaServiceManager(loginRequest, onLoginSuccess, onLoginError, getActivity()).executePostAndCheckInternet();
                        }
                    }
                }
            });

            // Starts the Facebook SDK login with permissionNeeds. The result comes back through
            // onActivityResult into callbackManager, which runs the callback registered in
            // onCreate.
            this.signInWithFacebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CheckNetworkAvailabl.isNetworkAvailable(getActivity())) {
                        loadingDialog.show();
                        signInWithEmailButton.setEnabled(false);
                        signInWithGoogleButton.setEnabled(false);
                        signInWithInstagramButton.setEnabled(false);
                        LoginManager.getInstance().logInWithReadPermissions(SigninAndRegisterFragment.this, permissionNeeds);

                        getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Clicks")
                                .setAction("Click")
                                .setLabel("SignUp with Facebook in SignUp view")
                                .build());
                    }
                }
            });

            // Opens the Google account picker for RC_SIGN_IN. Unlike the Facebook route, this one
            // disables no buttons.
            this.signInWithGoogleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CheckNetworkAvailabl.isNetworkAvailable(getActivity())) {
                        loadingDialog.show();
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                }
            });

            // Opens the password-recovery fragment with a plain commit, which, unlike the sign-up
            // span, does not allow state loss.
            tvRecoverAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CheckNetworkAvailabl.isNetworkAvailable(getActivity())) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        ft.setCustomAnimations(R.anim.in_right_to_left, R.anim.fade_out,
                                R.anim.fade_in, R.anim.out_left_to_right);
                        ft.replace(R.id.main, new ForgotPasswordFragment()).addToBackStack(null);
                        ft.commit();
                    }
                }
            });

            // Closes the whole hosting activity, not just this fragment.
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });


            // The Instagram helper is built from the client id, secret and callback string
            // resources, and instagramListener receives its outcome.
            mApp = new InstagramApp(getActivity(), getResources().getString(R.string.instagram_client_id), getResources().getString(R.string.instagram_client_secret), getResources().getString(R.string.instagram_callback));
            mApp.setListener(instagramListener);

            signInWithInstagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CheckNetworkAvailabl.isNetworkAvailable(getActivity())) {
                        getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Clicks")
                                .setAction("Click")
                                .setLabel("Sign up with instagram")
                                .build());
                        // The stored token is cleared before authorize, so every tap runs a new
                        // authorization instead of reusing an earlier token.
                        mApp.resetAccessToken();
                        mApp.authorize();
                    }
                }
            });

        }catch (NullPointerException e){

        }
        return rootView;
    }
    /**
     * Sets up state the click listeners depend on: the loading dialog, the Facebook permissions
     * and callback, and the Google client with email scope.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        loadingDialog = new MyProgressDialog(getActivity());
        permissionNeeds = Arrays.asList("public_profile", "email", "user_friends","user_photos");
        super.onCreate(savedInstanceState);

        // Must exist before registerCallback below and before any result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to the activity's lifecycle and reports
        // failures to onConnectionFailed. onPause later stops this auto-management and
        // disconnects.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        // The callback is registered on the LoginManager singleton. onSuccess fetches the profile,
        // and onCancel and onError undo the Facebook button's UI changes.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResults) {

                        // Requests the logged-in user's profile with the fields set below. The
                        // callback then checks the HTTP status and the required names.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResults.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.v("Facebook Response",response.toString());
                                        // The dialog is shown again because the Graph reply comes
                                        // back after the SDK login screen.
                                        if (loadingDialog != null)
                                            loadingDialog.show();
                                        try {
                                            // Only HTTP 200 continues. Any other status restores
                                            // the buttons and reports the Graph error. An
                                            // exception, including one from reading the
                                            // connection, goes to the catch below.
                                            if (response.getConnection().getResponseCode() == 200) {
                                                // First and last name are required and stop the flow
                                                // when missing. Email is optional and becomes ""
                                                // when absent.
                                                if (object.has("first_name")) {
                                                    fb_fnm = object.getString("first_name");
                                                } else {
                                                    restoreSignInButtons();
                                                    handleError("Facebook account is not registered with first name");
                                                    Log.e("Facebook Login error", "Facebook account is not registered with first name");
                                                    return;
                                                }

                                                if (object.has("last_name")) {
                                                    fb_lnm = object.getString("last_name");
                                                } else {
                                                    restoreSignInButtons();
                                                    handleError("Facebook account is not registered with last name");
                                                    Log.e("Facebook Login error", "Facebook account is not registered with last name");
                                                    return;
                                                }
                                                if (object.has("email")) {
                                                    fb_email = object.getString("email");
                                                } else {
                                                    fb_email = "";
                                                    Log.e("Facebook Login error", "Facebook account is not registered with email");
                                                }

                                                String id = loginResults.getAccessToken().getUserId();

                                                // Builds the large profile picture URL from the
                                                // access token's user id, not from the Graph reply.
                                                final URL imageURL = new URL("https://graph.facebook.com/" + id + "/picture?type=large");

                                                // The picture download is network I/O, so it runs on
                                                // a new thread, because Android does not allow
                                                // network access on the main thread.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Bitmap image = null;
                                                        try {
                                                            InputStream in = imageURL.openConnection().getInputStream();
                                                            try {
                                                                image = BitmapFactory.decodeStream(in);
                                                            } finally {
                                                                in.close();
                                                            }
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }

                                                        // Runs on this worker thread whether or not the
                                                        // picture loaded; image is null when the download or
                                                        // decode fails.
                                                        loginUserUsingFacebook(image, fb_email);
                                                    }
                                                }).start();

                                            }else {
                                                restoreSignInButtons();
                                                handleError(response.getError().toString());
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                             restoreSignInButtons();
                                             if (e.getMessage()!= null) {
                                                 Log.e("Facebook Login error", e.getMessage());
                                                 handleError(e.getMessage());
                                             }
                                        }

                                    }


                                    });

                        Bundle parameters = new Bundle();
                        // The fields parameter chooses which profile fields the Graph call
                        // returns; first_name, last_name and email are the ones read above.
                        parameters.putString("fields", "id,name,email,gender,birthday,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();


                    }

                    // The user backed out of the Facebook login, so the dialog is dismissed and
                    // all four buttons are re-enabled without an error message.
                    @Override
                    public void onCancel() {
                       loadingDialog.dismiss();
                        signInWithFacebookButton.setEnabled(true);
                        signInWithEmailButton.setEnabled(true);
                        signInWithInstagramButton.setEnabled(true);
                        signInWithGoogleButton.setEnabled(true);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        loadingDialog.dismiss();
                        handleError("There was an error logging in with Facebook: " + exception.getLocalizedMessage());
                        signInWithFacebookButton.setEnabled(true);
                        signInWithEmailButton.setEnabled(true);
                        signInWithInstagramButton.setEnabled(true);
                        signInWithGoogleButton.setEnabled(true);
                    }
                });
    }

    /**
     * Hides the keyboard each time the fragment starts. Unlike onDestroy this is not wrapped in a
     * try block, so it needs an attached activity and a bound Instagram button.
     */
    @Override
    public void onStart() {
        super.onStart();
        InputMethodManager inputMethodManagerView = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManagerView.hideSoftInputFromWindow(signInWithInstagramButton.getWindowToken(), 0);
    }

    /**
     * RC_SIGN_IN goes to the Google handler. Every other request code is passed to the Facebook
     * callbackManager, which ignores codes it does not own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Connection failures of the Google client are deliberately left without handling here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Only a successful result moves on to the server login; a failed or cancelled result is only
     * logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            loadUserPicture(acct);
        }
    }

    /**
     * Besides closing the dialog, this stops auto-management and disconnects the Google client,
     * which only onCreate builds.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    /**
     * Sends the current Facebook user id, access token and email to the server. The id and token
     * come from AccessToken.getCurrentAccessToken(), which the SDK sets after a successful login.
     */
    private void loginUserUsingFacebook(Bitmap image, String email) {

        HttpPost loginRequestSignUp = AlraniaUserRequestFactory.getFacebookLoginRequestSignUp(getDeviceToken(), AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken(), email, getString(R.string.lang_login));
        loginSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // getInt also accepts a numeric string, so both 1 and "1" pass this check.
                    // Anything else restores the buttons and shows the sign-up dialog.
                    if (json.getInt("response") == 1) {
                        // An empty "categories" string is turned into an empty array before parsing
                        if (json.has("categories") && json.get("categories") instanceof String) {
                            String jsonData = json.toString().replace("\"categories\":\"\"", "\"categories\":[]");
                            json = new JSONObject(jsonData);
                        }
                        AlraniaUser user = new Gson().fromJson(json.toString(), AlraniaUser.class);
                        if (json.has("notificationsCount")) {
                            try {
                                getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                                        .edit().putString("notificationsCount", json.getString("notificationsCount"))
                                        .apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (json.has("unresponded_requests_cnt") && json.has("unread_messages_cnt")) {
                            setNots(Integer.valueOf(json.optString("unresponded_requests_cnt")), Integer.valueOf(json.optString("unread_messages_cnt")));
                        }
                        // A parsed response of "-1" shows a dialog that cannot be cancelled, whose
                        // Sign up button opens the sign-up fragment the same way the span in
                        // onCreateView does.
                        if (user.getResponse().equals("-1")) {
                            loadingDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("We can't find a Alrania account associated with " + user.getEmail() + ".\n Sign in with your password and connect Facebook via settings, or sign up.")
                                    .setCancelable(false)
                                    .setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                                                    .beginTransaction();
                                            ft.setCustomAnimations(R.anim.in_bottom_to_up, R.anim.fade_out,
                                                    R.anim.fade_in, R.anim.out_up_to_bottom);
                                            SignupAndRegisterFragment signupAndRegisterFragment = new SignupAndRegisterFragment();
                                            Bundle args = new Bundle();
                                            signupAndRegisterFragment.setArguments(args);
                                            ft.replace(R.id.main, signupAndRegisterFragment).addToBackStack(null);
                                            ft.commitAllowingStateLoss();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            // The dialog is dismissed before the activity takes over the user.
                            loadingDialog.dismiss();
                            Log.v("inside else", "else" + loggingIn);
                            loggingIn = false;
                            ((SignActivity) getActivity()).signInUser(user);
                        }

                        loggingIn = false;
                    } else {
                        restoreSignInButtons();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("We can't find a Alrania account associated with your email.\n Sign in with your password and connect Facebook via settings, or sign up.")
                                .setCancelable(false)
                                .setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                                                .beginTransaction();
                                        ft.setCustomAnimations(R.anim.in_bottom_to_up, R.anim.fade_out,
                                                R.anim.fade_in, R.anim.out_up_to_bottom);
                                        SignupAndRegisterFragment signupAndRegisterFragment = new SignupAndRegisterFragment();
                                        Bundle args = new Bundle();
                                        signupAndRegisterFragment.setArguments(args);
                                        ft.replace(R.id.main, signupAndRegisterFragment).addToBackStack(null);
                                        ft.commitAllowingStateLoss();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };

        // A network or server failure dismisses the dialog, re-enables every button and hands the
        // error to handleError with a Facebook-specific fallback text.
        loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                signInWithFacebookButton.setEnabled(true);
                signInWithEmailButton.setEnabled(true);
                signInWithInstagramButton.setEnabled(true);
                signInWithGoogleButton.setEnabled(true);
                handleError(error, "There was an error logging in the user with facebook");
            }
        };

        // If sending the request throws, the catch dismisses the dialog.
        try {
            makeRequestJSONObjectRequest(loginRequestSignUp, loginSuccessListener, loginErrorListener);
            loadingDialog.show();
        } catch (Exception e) {
            loadingDialog.dismiss();
            e.printStackTrace();
        }
    }
    /**
     * Instagram helper created in onCreateView; it holds the access token, id, name and picture
     * URL that the methods below read.
     */
    private InstagramApp mApp;
    /**
     * onSuccess goes on to the server login. onFail only shows a toast, because the Instagram
     * button disables nothing.
     */
    InstagramApp.OAuthAuthenticationListener instagramListener = new InstagramApp.OAuthAuthenticationListener() {
        public void onSuccess() {

            loginUserUsingInstagram();

        }

        public void onFail(String error) {
            Toast.makeText(getActivity(), "Loging in using instagram failed", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The user parsed from the latest Instagram server reply.
     */
    AlraniaUser in_user;
    /**
     * The toast branch needs a non-null token that equals the empty string; a null token falls
     * through to the picture load.
     */
    private void loginUserUsingInstagram(){
        // login with server
        if(mApp.getAccessToken() != null && mApp.getAccessToken().equals("")){
            Toast.makeText(getActivity(), "Error loading your instagram data", Toast.LENGTH_LONG).show();
        }else{

            // Loads the Instagram profile picture as a bitmap. When loading fails, a bundled
            // drawable is used instead, so checkUserAndLogin runs in either case.
            GlideApp.with(this)
                    .asBitmap()
                    .load(mApp.getPictureUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            checkUserAndLogin(resource);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.loadingt);

                            checkUserAndLogin(image);
                        }

                    });
            // Shown right after the asynchronous load starts, so the dialog is already up before
            // either callback runs.
            loadingDialog.show();
        }
    }

    /**
     * Asks the server about the Instagram id, and then calls signInUserWithInstagram whatever the
     * answer. Only a reply without a "response" field, or a request failure, stops the flow and
     * resets the token.
     */
    protected void checkUserAndLogin(final Bitmap image) {


        HttpPost loginRequest = AlraniaUserRequestFactory.getCheckInstagramUserRequest(mApp.getId());
        Response.Listener<JSONObject> onLoginSuccess = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Both branches go on to sign in; the non-"1" branch only dismisses the dialog
                    // first, and signInUserWithInstagram shows it again.
                    if(response.getString("response").equals("1")){
                        signInUserWithInstagram(image);
                    }else{
                        loadingDialog.dismiss();
                        signInUserWithInstagram(image);

                    }
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    mApp.resetAccessToken();
                    handleError("There was an error verifying your account against our server!");
                    e.printStackTrace();
                }

            }
        };

        // Clears the Instagram token so the next tap authorizes again, and re-enables every
        // button.
        Response.ErrorListener onLoginError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mApp.resetAccessToken();
                signInWithFacebookButton.setEnabled(true);
                signInWithEmailButton.setEnabled(true);
                signInWithInstagramButton.setEnabled(true);
                signInWithGoogleButton.setEnabled(true);
                handleError(error, "There was an error verifying your account against our server!");
                loadingDialog.dismiss();
            }
        };

        makeRequestJSONObjectRequest(loginRequest, onLoginSuccess, onLoginError);


    }

    /**
     * Posts the Instagram token and id. Any parsed response other than "-1" is passed to
     * signInUser, and "-1" shows the sign-up dialog.
     */
    private void signInUserWithInstagram(final Bitmap image){
        HttpPost loginRequestSignUp = AlraniaUserRequestFactory.getInstagramLoginRequestSignUp(getDeviceToken(), mApp.getAccessToken(), mApp.getId(), getString(R.string.lang_login));
        loginSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try{
                    loadingDialog.dismiss();
                    // Parsed into the in_user field rather than a local variable, and marked not
                    // first-time below before the response is checked.
                    in_user = new Gson().fromJson(response.toString(), AlraniaUser.class);
                    if (response.has("notificationsCount")){
                        try {
                            getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                                    .edit().putString("notificationsCount", response.getString("notificationsCount"))
                                    .apply();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (response.has("unresponded_requests_cnt") && response.has("unread_messages_cnt")) {
                        setNots(Integer.valueOf(response.optString("unresponded_requests_cnt")), Integer.valueOf(response.optString("unread_messages_cnt")));
                    }
                    in_user.setIsFirstTime("0");

                    // Logs the name, user name and id the helper got from Instagram.
                    Log.e("info", "Name:" + mApp.getName() + " UserName:" + mApp.getUserName() + " Id:" + mApp.getId());

                    if(in_user.getResponse().equals("-1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("We can't find a Alrania account associated with " + in_user.getEmail() + ".\n Sign in with your password and connect Instagram via settings, or sign up.")
                                .setCancelable(false)
                                .setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                                                .beginTransaction();
                                        ft.setCustomAnimations(R.anim.in_bottom_to_up, R.anim.fade_out,
                                                R.anim.fade_in, R.anim.out_up_to_bottom);
                                        SignupAndRegisterFragment signupAndRegisterFragment = new SignupAndRegisterFragment();
                                        Bundle args = new Bundle();
                                        signupAndRegisterFragment.setArguments(args);
                                        ft.replace(R.id.main, signupAndRegisterFragment).addToBackStack(null);
                                        ft.commitAllowingStateLoss();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();

                    }else{
                        ((SignActivity) getActivity()).signInUser(in_user);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }

        };

        // On failure the token is cleared as well as the buttons restored, so a retry starts a new
        // authorization.
        loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                signInWithFacebookButton.setEnabled(true);
                signInWithEmailButton.setEnabled(true);
                signInWithInstagramButton.setEnabled(true);
                signInWithGoogleButton.setEnabled(true);
                handleError(error, "There was an error logging in the user with Instagram");
                mApp.resetAccessToken();
            }
        };
        // The request is sent first and the dialog shown after, so the dialog from
        // checkUserAndLogin is back up while this request runs.
        makeRequestJSONObjectRequest(loginRequestSignUp, loginSuccessListener, loginErrorListener);
        loadingDialog.show();
    }
    /**
     * Sends the Google account id and ID token with the device token and language. "-1" asks the
     * user to sign up, "1" signs in, and any other value goes to handleError with the raw JSON.
     */
    private void loginUsingGooglePlus(GoogleSignInAccount account) {


        HttpPost loginRequestSignUp = AlraniaUserRequestFactory.getGooglePlusLoginRequestSignUp(getDeviceToken(), account.getId(), account.getIdToken(), getString(R.string.lang_login));
        Response.Listener<JSONObject> onLoginSuccess = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                try {
                    // Applies the same empty-categories rewrite as the Facebook flow before Gson
                    // parses the reply.
                    if (json.has("categories") && json.get("categories") instanceof String){
                        String jsonData = json.toString().replace("\"categories\":\"\"", "\"categories\":[]");
                        json = new JSONObject(jsonData);
                    }

                    AlraniaUser user = new Gson().fromJson(json.toString(), AlraniaUser.class);
                    if (json.has("notificationsCount")){
                        try {
                            getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                                    .edit().putString("notificationsCount", json.getString("notificationsCount"))
                                    .apply();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (user.getResponse().equals("-1")) {

                        Toast.makeText(getContext(), "Please Sign up", Toast.LENGTH_SHORT).show();
                    } else if (user.getResponse().equals("1")) {
                        Log.v("google response", "in else");
                        ((SignActivity) getActivity()).signInUser(user);
                    } else {
                        handleError(json, "There was an error logging in the user with google+");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // Only dismisses the dialog and reports the error; the Google route disabled no buttons,
        // so there is nothing to re-enable.
        Response.ErrorListener onLoginError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingDialog.dismiss();
                handleError(error, "There was an error logging in the user with google+");
            }
        };

        try {

            // Unlike the Facebook and Instagram flows, this one sends through
            // AlraniaServiceManager and passes the account id to executePostAndCheckInternet.
            AlraniaServiceManager alraniaServiceManager = new AlraniaServiceManager(loginRequestSignUp, onLoginSuccess, onLoginError, getActivity());
            alraniaServiceManager.executePostAndCheckInternet(account.getId());
        } catch (Exception e) {
            loadingDialog.dismiss();
            e.printStackTrace();
        }


    }

    /**
     * Shows the dialog and hands the account straight to loginUsingGooglePlus; nothing is
     * downloaded here.
     */
    private void loadUserPicture(final GoogleSignInAccount account) {
        if (loadingDialog != null)
            loadingDialog.show();
        loginUsingGooglePlus(account);
    }
}
