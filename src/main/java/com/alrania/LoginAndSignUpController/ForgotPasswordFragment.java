package com.alrania.LoginAndSignUpController;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.R;
import com.alrania.Utils.AlraniaCustomViews.MyProgressDialog;
import com.alrania.Utils.RoundedBorderedTextInputLayout;

import org.json.JSONObject;

/**
 * Password recovery: the server emails a code for the account's address, then the code and a new
 * password change the password, and the sign-in screen shows again.
 */
public class ForgotPasswordFragment extends BaseFragment {

    private EditText emailEditText;
    private EditText codeEditText;
    private EditText passwordEditText;
    private RoundedBorderedTextInputLayout textInputEmail;
    private RoundedBorderedTextInputLayout textInputCode;
    private RoundedBorderedTextInputLayout textInputPassword;
    private LinearLayout changePasswordLayout;
    private MyProgressDialog progress;
    /**
     * The account the code was sent for, from the forgotPassword answer.
     */
    private String userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        progress = new MyProgressDialog(getActivity());
        backButton = view.findViewById(R.id.back);
        emailEditText = view.findViewById(R.id.email);
        codeEditText = view.findViewById(R.id.code);
        passwordEditText = view.findViewById(R.id.password);
        textInputEmail = view.findViewById(R.id.textInputEmail);
        textInputCode = view.findViewById(R.id.textInputCode);
        textInputPassword = view.findViewById(R.id.textInputPassword);
        changePasswordLayout = view.findViewById(R.id.changePasswordLayout);
        Button sendCodeButton = view.findViewById(R.id.sendCode);
        Button changePasswordButton = view.findViewById(R.id.changePassword);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
        return view;
    }

    private void sendCode() {
        if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
            textInputEmail.setError(getString(R.string.insert_valid_email));
            return;
        }
        textInputEmail.setError(null);
        progress.show();
        makeRequestJSONObjectRequest(AlraniaUserRequestFactory.getForgotPasswordRequest(emailEditText.getText().toString()),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        if (response.optString("response").equals("1")) {
                            userId = response.optString("user_id");
                            Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_LONG).show();
                            emailEditText.setEnabled(false);
                            changePasswordLayout.setVisibility(View.VISIBLE);
                        } else {
                            handleError(response, getString(R.string.forgot_password_failed));
                        }
                    }
                }, errorListener);
    }

    private void changePassword() {
        boolean valid = true;
        if (codeEditText.getText().toString().isEmpty()) {
            textInputCode.setError(getString(R.string.filed_empty));
            valid = false;
        } else {
            textInputCode.setError(null);
        }
        if (passwordEditText.getText().toString().length() < 6) {
            textInputPassword.setError("Password should be at least 6 characters!");
            valid = false;
        } else {
            textInputPassword.setError(null);
        }
        if (!valid)
            return;
        progress.show();
        // No one is signed in here: the emailed code authorises the change, and the request sends
        // no auth key.
        makeRequestJSONObjectRequest(AlraniaUserRequestFactory.getChangePasswordRequest(userId, "", emailEditText.getText().toString(),
                passwordEditText.getText().toString(), codeEditText.getText().toString()),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        if (response.optString("response").equals("1")) {
                            Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_LONG).show();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            handleError(response, getString(R.string.forgot_password_failed));
                        }
                    }
                }, errorListener);
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progress.dismiss();
            handleError(error, getString(R.string.forgot_password_failed));
        }
    };
}
