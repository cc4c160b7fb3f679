/*
 * Shows the privacy, notification and password settings screen and sends each change to the
 * server. onCreateView inflates the layout, hides the private-profile row for stylists, and shows
 * the password section only when the stored login_type is "email". onStart then sets the switches
 * from the cached user and only afterwards attaches the listeners in initOnClickListener. Each
 * switch toggle posts a request through AlraniaServiceManager while a progress dialog is up, and
 * on a "1" response writes the new flag into the cached user through setUser. The password form
 * checks its fields locally before it posts a change-password request.
 */
package com.alrania.Controllers.Profile.SettingsController;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.R;
import com.alrania.Utils.AlraniaCustomViews.MyProgressDialog;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingsFragment extends BaseFragment {
    private SwitchCompat privacySwitch, notificationSwitch;
    private boolean notificationsActive, initNotificationsActive;
    /**
     * Created in onStart and shared by all three request flows; each flow shows it before posting
     * and dismisses it in both its success and error listeners.
     */
    private MyProgressDialog myProgressDialog;
    private EditText oldPassword, newPassword1, newPassword2;
    private Button saveNewPassword;
    private LinearLayout change_password_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications_settings_fragment, container, false);

        backButton = view.findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingsFragment adds this fragment with addToBackStack, so popping the back
                // stack removes it and shows the settings list again.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        RelativeLayout privacySettings = view.findViewById(R.id.privacySettings);
        titleTextView = view.findViewById(R.id.title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.privacy_settings);
        notificationSwitch = view.findViewById(R.id.ivNotificationSwitch);
        privacySwitch = view.findViewById(R.id.privateSwitch);
        // getIsStylist is compared as a string; "1" hides the whole private-profile row, and
        // onStart only checks the private switch when the value is "0".
        if (getUser().getIsStylist().equals("1")) {
            privacySettings.setVisibility(View.GONE);
        }
        oldPassword = view.findViewById(R.id.ed_old_password);
        newPassword1 = view.findViewById(R.id.ed_change_password);
        newPassword2 = view.findViewById(R.id.ed_confirm_password);
        saveNewPassword = view.findViewById(R.id.btn_done);
        change_password_layout = view.findViewById(R.id.change_password_layout);

        // login_type is read with an empty default, so a missing key hides the password section;
        // SettingsFragment.logOut writes an empty string to this key.
        if (getSharedPreferences().getString("login_type", "").equals("email")) {
            change_password_layout.setVisibility(View.VISIBLE);
        } else
            change_password_layout.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        myProgressDialog = new MyProgressDialog(getActivity());
        Log.e("onStart", getUser().getNotifyStatus() + "");
        Log.e("onStart2", getUser().getIsPrivate() + "");
        // These only turn switches on; any value other than "1" leaves a switch in the state the
        // layout inflated it with.
        if (getUser().getIsPrivate().equals("1") && getUser().getIsStylist().equals("0")) {
            privacySwitch.setChecked(true);
        }
        if (getUser().getNotifyStatus().equals("1")) {
            notificationSwitch.setChecked(true);
        }
        // Listeners are attached after the switches are set, so the setChecked calls above do not
        // send update requests.
        initOnClickListener();
    }

    private void initOnClickListener() {
        // Each change to the private switch posts the new state as 1 or 0 and waits for the server
        // before it touches the cached user.
        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                myProgressDialog.show();
                HttpPost request = AlraniaUserRequestFactory
                        .updateProfilePrivacy(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(), isChecked ? 1 : 0);
                Response.Listener responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            myProgressDialog.dismiss();
                            // Only a response field equal to "1" counts as success. getString
                            // throws JSONException when the field is missing, and that exception
                            // is only printed, after the dialog has already been dismissed.
                            if (response.getString("response").equals("1")) {
                                AlraniaUser user = getUser();
                                // The flag is stored as the string "1" or "0" to match how onStart
                                // compares it.
                                if (isChecked) {
                                    user.setIsPrivate("1");
                                } else
                                    user.setIsPrivate("0");
                                setUser(user);
                                Log.e("setOnClickListener", getUser().getIsPrivate() + "");
                                handleError(getString(R.string.privacy_settings_updated));
                            } else {
                                // On failure the switch is flipped back to its previous state. The
                                // listener is removed first so that setChecked does not send
                                // another request, then reattached through initOnClickListener,
                                // which also sets the notification and password listeners again.
                                privacySwitch.setOnCheckedChangeListener(null);
                                privacySwitch.setChecked(!isChecked);
                                initOnClickListener();
                                handleError(response, "");
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myProgressDialog.dismiss();
                        handleError(error.toString());
                    }
                };
                AlraniaServiceManager serviceManager = new AlraniaServiceManager(request,
                        responseListener, errorListener, getActivity());
                serviceManager.executePostAndCheckInternet();
            }
        });

        // Follows the same request flow as the privacy switch, but the new state is sent as the
        // string "1" or "0", and the switch is left as the user set it whatever the response.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                myProgressDialog.show();
                HttpPost request = AlraniaUserRequestFactory
                        .getChangeUserNotificationsRequest(getUser().getUserId(), getUser().getAuthKey(),
                                getDeviceToken(), isChecked ? "1" : "0");
                Response.Listener responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            myProgressDialog.dismiss();
                            // Only on a "1" response is the cached notify status changed;
                            // handleError receives the response in both cases.
                            if (response.getString("response").equals("1")) {
                                AlraniaUser user = getUser();
                                if (isChecked) {
                                    user.setNotifyStatus("1");
                                } else
                                    user.setNotifyStatus("0");
                                setUser(user);
                                Log.e("setOnClickListener", getUser().getNotifyStatus() + "");
                            }
                            handleError(response, "");
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myProgressDialog.dismiss();
                        handleError(error, "");
                    }
                };
                myProgressDialog.show();
                AlraniaServiceManager serviceManager = new AlraniaServiceManager(request,
                        responseListener, errorListener, getActivity());
                serviceManager.executePostAndCheckInternet();
            }
        });

        saveNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in order. All three must be non-empty, the new password
                // must contain no space and have at least 6 characters, and it must differ from
                // the old one and equal the confirmation. Only the first rule that fails is
                // reported.
                if (oldPassword.getEditableText().toString().isEmpty() || newPassword1.getEditableText().toString().isEmpty() || newPassword2.getEditableText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.please_fill_all, Toast.LENGTH_SHORT).show();
                } else {
                    if (newPassword1.getText().toString().contains(" ")) {
                        Toast.makeText(getActivity(), R.string.enter_valid_password, Toast.LENGTH_SHORT).show();

                    } else if (newPassword1.length() < 6) {
                        Toast.makeText(getActivity(), R.string.new_password_req, Toast.LENGTH_SHORT).show();
                    } else if (!oldPassword.getEditableText().toString().equals(newPassword1.getText().toString())
                            && newPassword1.getEditableText().toString().equals(newPassword2.getEditableText().toString())) {
                        // Example: old "secret1" with new and confirm "secret22" passes every
                        // check, and both the old and the new password are posted.
                        HttpPost request = AlraniaUserRequestFactory.getChangeUserPasswordRequest(getUser().getUserId(),
                                getUser().getAuthKey(), getDeviceToken(),
                                oldPassword.getEditableText().toString(), newPassword1.getEditableText().toString());
                        Response.Listener responseListener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // All three fields are cleared after any server response, whether
                                // the change succeeded or not.
                                myProgressDialog.dismiss();
                                oldPassword.setText("");
                                newPassword1.setText("");
                                newPassword2.setText("");
                                handleError(response, "");
                            }
                        };

                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                myProgressDialog.dismiss();
                                handleError(error, "");
                            }
                        };
                        myProgressDialog.show();
                        AlraniaServiceManager serviceManager = new AlraniaServiceManager(request,
                                responseListener, errorListener, getActivity());
                        serviceManager.executePostAndCheckInternet();
                    } else {
                        // Reached when the new password equals the old one or differs from the
                        // confirmation. The old-password check is tested first, so old "abc123",
                        // new "abc123" and confirm "xyz789" only flags the new-password field.
                        if (oldPassword.getEditableText().toString().equals(newPassword1.getEditableText().toString())) {
                            newPassword1.setError(getString(R.string.use_new_password));
                        } else if (!newPassword1.getEditableText().toString().equals(newPassword2.getEditableText().toString())) {
                            newPassword2.setError(getString(R.string.provide_matching_password));
                        }
                    }
                }
            }
        });
    }
}
