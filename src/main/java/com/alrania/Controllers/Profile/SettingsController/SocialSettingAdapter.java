/*
 * Renders the rows of a social-account list, showing the logged-in account name next to each
 * title. Row 0 is treated as Facebook and every other position as Twitter. getView checks the
 * matching login state through isFacebookLoggedIn or isTwitterLoggedIn, then fills the user-name
 * text from the SDK's current profile, a Graph API lookup, or the active Twitter session. titleId
 * and imageId are parallel arrays indexed by position.
 */
package com.alrania.Controllers.Profile.SettingsController;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.alrania.R;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSettingAdapter extends ArrayAdapter<String> {
    private final FragmentActivity context;
    private final String[] titleId;
    private final Integer[] imageId;
    private CallbackManager callbackManager;

    /**
     * titleId also backs the ArrayAdapter, so its length sets the row count; imageId, when
     * non-null, must be at least as long.
     */
    public SocialSettingAdapter(FragmentActivity context, String[] titleId, Integer[] imageId) {
        super(context, R.layout.setting_row_item, titleId);
        this.context = context;
        this.titleId = titleId;
        this.imageId = imageId;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        // A recycled row is reused and its title, name and icon are set again below, so a row is
        // only inflated when no view is passed in.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.social_setting_item, null, false);
        }
        ImageView imageView;
        TextView txtTitle, txtUserName;
        txtTitle = rowView.findViewById(R.id.textViewItemName);
        txtUserName = rowView.findViewById(R.id.txtUserName);
        imageView = rowView.findViewById(R.id.imageViewIcon);
        txtTitle.setText(titleId[position]);
        try {
            // Position 0 is the Facebook row; any other position is handled as Twitter.
            if (position == 0) {
                if (isFacebookLoggedIn()) {
                    try {
                        // Profile.getCurrentProfile() returns null until the SDK has loaded a
                        // profile, and the NullPointerException from getName is what sends control
                        // to the catch.
                        txtUserName.setText(Profile.getCurrentProfile().getName());
                        txtUserName.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Profile not loaded yet: ask the Graph API for the name instead
                        try {
                            GraphRequest request = GraphRequest.newMeRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            // This callback runs after getView has returned and
                                            // writes into the txtUserName view captured here.
                                            if (object.has("name")) {
                                                try {
                                                    txtUserName.setText(object.getString("name"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                txtUserName.setVisibility(View.VISIBLE);
                                            } else
                                                txtUserName.setVisibility(View.INVISIBLE);
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "name");
                            request.setParameters(parameters);
                            // executeAsync returns at once, so the row is returned before the name
                            // arrives.
                            request.executeAsync();
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }

                } else
                    txtUserName.setVisibility(View.INVISIBLE);
            } else {
                if (isTwitterLoggedIn()) {
                    // This fetches the same active session that isTwitterLoggedIn has just found
                    // to be non-null.
                    TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                    txtUserName.setText(session.getUserName());
                    txtUserName.setVisibility(View.VISIBLE);
                } else
                    txtUserName.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without an icon array the icon view is hidden on every row.
        if (imageId != null) {
            imageView.setImageResource(imageId[position]);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * Logged in means a current access token exists and has not expired.
     */
    public boolean isFacebookLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Any active session counts as logged in; no expiry is checked here.
     */
    public boolean isTwitterLoggedIn() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return session != null;
    }
}
