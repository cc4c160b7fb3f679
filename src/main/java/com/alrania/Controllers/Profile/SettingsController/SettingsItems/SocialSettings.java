/*
 * Lists the Facebook and Twitter connections and connects or disconnects them on tap. Facebook
 * sign-in returns through onActivityResult into callbackManager, whose registered callback
 * refreshes the list.
 */
package com.alrania.Controllers.Profile.SettingsController.SettingsItems;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.Controllers.Profile.SettingsController.SocialSettingAdapter;
import com.alrania.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.Arrays;

/**
 * Social accounts: row 0 Facebook, row 1 Twitter, each with the connected account's name. Tapping
 * a connected row disconnects it; tapping Facebook while it is not connected signs in to it.
 */
public class SocialSettings extends BaseFragment {
    private SocialSettingAdapter adapter;
    private CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_settings, container, false);
        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment off the activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(R.string.social_settings);

        // The manager must exist before any sign-in starts, because onActivityResult forwards
        // every result to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // adapter is assigned below before any row can be tapped, so it is set when
                // sign-in succeeds; the refresh makes the row re-read its login state.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                handleError(error.getMessage());
            }
        });

        // Names and icons are matched by position: index 0 is Facebook and index 1 is Twitter.
        adapter = new SocialSettingAdapter(getActivity(), new String[]{"Facebook", "Twitter"},
                new Integer[]{R.drawable.facebookenabled, R.drawable.twitterenabled});
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Any row other than 0 is Twitter. Tapping Twitter while it is not connected only
                // refreshes the list.
                if (position == 0) {
                    if (adapter.isFacebookLoggedIn()) {
                        LoginManager.getInstance().logOut();
                    } else {
                        // Passing the fragment sends the sign-in result to this fragment's
                        // onActivityResult.
                        LoginManager.getInstance().logInWithReadPermissions(SocialSettings.this, Arrays.asList("public_profile"));
                    }
                } else if (adapter.isTwitterLoggedIn()) {
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                }
                // After a logout this shows the new state at once. After a Facebook sign-in
                // starts, the state has not changed yet, so onSuccess refreshes again later.
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook SDK never finishes the sign-in and never calls the
        // registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
