/*
 * Builds the settings menu, opens the screen chosen for each entry, and handles logout.
 * onCreateView decides from the cached user whether the four shopping entries with ids 0 to 3
 * appear, fills titleItem with SettingsModel rows, and wires the back and logout buttons. onResume
 * binds titleItem to the RecyclerView through a new SettingsAdapter that reports clicks to this
 * fragment. onViewClicked maps each id to a fragment added over android.R.id.content, to an
 * activity, or to WebViewActivity with a URL from the user's CMS data. Logout is confirmed in a
 * dialog, posted to the server, and on success clears the local session and restarts at the login
 * screen.
 */
package com.alrania.Controllers.Profile.SettingsController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.alrania.Controllers.MyStyle.Address.AddressActivity;
import com.alrania.Controllers.MyStyle.Credits.CreditsFragment;
import com.alrania.Controllers.MyStyle.OrderHistory.OrderHistoryFragment;
import com.alrania.Controllers.MyStyle.PaymentOptions.PaymentOptionActivity;
import com.alrania.Controllers.Profile.SettingsController.ContactUs.ContactUsFragment;
import com.alrania.Controllers.Profile.SettingsController.PersonalDetails.QuestionnareActivity;
import com.alrania.Controllers.Profile.SettingsController.SettingsItems.SettingsAdapter;
import com.alrania.Controllers.Profile.SettingsController.SettingsItems.SettingsModel;
import com.alrania.Controllers.Profile.SettingsController.SettingsItems.SocialSettings;
import com.alrania.Controllers.RecyclerViewClickListener;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.LoginAndSignUpController.LoginAndRegister;
import com.alrania.R;
import com.alrania.Utils.WebViewActivity;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class SettingsFragment extends BaseFragment implements RecyclerViewClickListener {
    private View view;
    private Button btnLogout;
    private ImageView backButton;
    /**
     * True only for a female styling preference combined with a USA location; it decides whether
     * the shopping entries are listed, and it stays false if any getter in the check throws.
     */
    private boolean flag = false;
    private RecyclerView settingList;
    private ArrayList<SettingsModel> titleItem;

    /**
     * The host activity must implement NotificationSystem, because the title is set through a cast
     * before inflation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((NotificationSystem) getActivity()).showTitle("Settings");
        view = inflater.inflate(R.layout.activity_settings, container, false);
        try {
            // The && joins the gender test to all three location tests together. Example: location
            // "Austin, United States" with gender "Female" gives true through the case-insensitive
            // containsIgnoreCase; isLocationUsa "yes" alone also satisfies the location part. A
            // null from either styling getter throws and is caught below, leaving flag false.
            flag = (getUser().getIsLocationUsa()!=null && getUser().getIsLocationUsa().equalsIgnoreCase("yes") ||
                    StringUtils.containsIgnoreCase(getUser().getUserLocation(), "usa") ||
                    StringUtils.containsIgnoreCase(getUser().getUserLocation(), "united States")) &&
                    getUser().getStylingPreference().getStylingGender().equalsIgnoreCase("female");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            btnLogout = view.findViewById(R.id.btnLogout);
            titleItem = new ArrayList<>();
            // The numbers passed to SettingsModel match the case labels in onViewClicked. They
            // stay fixed whether or not the first four rows are added, so the list for other users
            // begins at id 4.
            if (flag) {
                titleItem.add(new SettingsModel("Credits", 0));
                titleItem.add(new SettingsModel("Your orders", 1));
                titleItem.add(new SettingsModel("Shipping Address", 2));
                titleItem.add(new SettingsModel("Payment Option", 3));
            }
            titleItem.add(new SettingsModel("Personal styling details", 4));
            titleItem.add(new SettingsModel("Social Settings", 5));
            titleItem.add(new SettingsModel(getString(R.string.termsand), 6));
            titleItem.add(new SettingsModel(getString(R.string.privacy_policy), 7));
            titleItem.add(new SettingsModel(getString(R.string.help_center), 8));
            titleItem.add(new SettingsModel(getString(R.string.privacy_settings), 9));
            titleItem.add(new SettingsModel(getString(R.string.about_us), 10));
            titleItem.add(new SettingsModel("Contact Us", 11));
            settingList = view.findViewById(R.id.list);
            backButton = view.findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            // Logout only proceeds from the positive button; the negative button does nothing.
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    logOut();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.logout_question).setPositiveButton(R.string.yes, dialogClickListener)
                            .setNegativeButton(R.string.no, dialogClickListener).show();
                }

            });
        } catch (NullPointerException e) {
            Log.e("Exception ", e.getMessage() + "");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on every resume over the same titleItem list, with this fragment
        // as the click listener that receives onViewClicked.
        SettingsAdapter settingsAdapter = new SettingsAdapter(titleItem, this);
        settingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        settingList.setAdapter(settingsAdapter);

    }


    /**
     * Does nothing when there is no cached user or it lacks an id or an auth key. Otherwise it
     * posts the logout request and acts only on a "1" response.
     */
    public void logOut() {
        if (getUser() != null) {
            if (getUser().getUserId() != null && getUser().getAuthKey() != null) {
                HttpPost postRequest = AlraniaUserRequestFactory
                        .logOutUser(getUser().getUserId(), getUser().getAuthKey()
                        );
                Response.Listener responseListener = new Response.Listener<JSONObject>() {

                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString returns an empty string for a missing field, so an absent
                        // field skips the logout steps instead of throwing.
                        if (response.optString("response").equals("1")) {
                            ((Base) Objects.requireNonNull(getActivity())).logout();
                            // Clearing login_type makes PrivacySettingsFragment hide its password
                            // section.
                            getSharedPreferences().edit().putString("login_type", "").apply();
                            Intent intent = new Intent(getActivity(), LoginAndRegister.class);
                            startActivity(intent);
                            // finishAffinity closes this activity and those below it in the task,
                            // so pressing back on the login screen cannot return here.
                            getActivity().finishAffinity();
                        }
                    }
                };
                AlraniaServiceManager serviceManager = new AlraniaServiceManager(postRequest,
                        responseListener, null, getContext());
                serviceManager.executePost();
            }
        }
    }

    /**
     * Restores the host activity's header when this fragment is destroyed, showing the user's name
     * as the title and the settings control again. Any failure while doing this is printed and
     * ignored.
     */
    @Override
    public void onDestroy() {
        ((NotificationSystem) getActivity()).hideMystyle(false);
        try {
            ((NotificationSystem) getActivity()).showTitle(getUser().getUserName());
            ((NotificationSystem) getActivity()).showSettings(true);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        super.onDestroy();
    }

    @Override
    public void onViewClicked(View view, int pos, int type) {
        try {
            // The WebViewActivity intent is built up front but only launched by cases 6, 7, 8 and
            // 10, each with its own "URL" extra taken from the CMS data.
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            switch (pos) {
                case 0:
                    // Fragments are added over android.R.id.content rather than replacing it, with
                    // a back-stack entry, so back removes them and shows this list again.
                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("").add(android.R.id.content, new CreditsFragment()).commit();
                    break;
                case 1:
                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("").add(android.R.id.content, new OrderHistoryFragment()).commit();
                    break;
                case 2:
                    Intent i = new Intent(getContext(), AddressActivity.class);
                    i.putExtra("flag", true);
                    startActivity(i);
                    break;
                case 3:
                    startActivity(new Intent(getContext(), PaymentOptionActivity.class));
                    break;
                case 4:
                    startActivity(new Intent(getContext(), QuestionnareActivity.class));
                    break;
                case 5:
                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("").add(android.R.id.content, new SocialSettings()).commit();
                    break;
                case 6:
                    intent.putExtra("URL", getUser().getCmsData().getTermsConditions());
                    startActivity(intent);
                    break;
                case 7:
                    intent.putExtra("URL", getUser().getCmsData().getPrivacy());
                    startActivity(intent);
                    break;
                case 8:
                    intent.putExtra("URL", getUser().getCmsData().getHelpCenter());
                    startActivity(intent);
                    break;
                case 9:
                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("").add(android.R.id.content, new PrivacySettingsFragment()).commit();
                    break;
                case 10:
                    intent.putExtra("URL", getUser().getCmsData().getAboutUs());
                    startActivity(intent);
                    break;
                case 11:
                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack("").add(android.R.id.content, new ContactUsFragment()).commit();
                    break;
            }
        } catch (Exception e) {
            // Any exception in a case, such as missing CMS data for a URL row, is printed and the
            // click is dropped.
            e.printStackTrace();
        }
    }
}
