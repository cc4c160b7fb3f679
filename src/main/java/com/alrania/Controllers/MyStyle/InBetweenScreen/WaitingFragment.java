/*
 * Shows the waiting step of a three-step flow: a step indicator, the assigned stylist's avatar and
 * a message. onCreateView builds the views, shows a spinner dialog and calls getSessionDetails(),
 * which posts a request and, on a "1" response, parses it into sessionDetails and calls inflate()
 * to load the avatar and message. Tapping the avatar opens the stylist's profile, but only after
 * sessionDetails has been filled. The dialog is dismissed by whichever listener runs, and again in
 * onDestroy.
 */
package com.alrania.Controllers.MyStyle.InBetweenScreen;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.Controllers.Profile.ProfileFragment;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaModel.SessionDetails;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.GlideApp;
import com.alrania.R;
import com.alrania.Utils.layouts.StateProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingFragment extends BaseFragment {

    /**
     * Labels for the three states of the StateProgressBar, in display order.
     */
    String[] descriptionData = {"Pick", "Style", "Shop"};

    private View view;
    private ProgressDialog progressDialog;
    private CircleImageView circleImageView;
    private TextView message;
    /**
     * Stays null until a successful response arrives; both the avatar click handler and inflate()
     * depend on it.
     */
    private SessionDetails sessionDetails;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.waiting_fragment, container, false);

        StateProgressBar stateProgressBar = (StateProgressBar) view.findViewById(R.id.stateProgress);
        stateProgressBar.setStateDescriptionData(descriptionData);

        // Shown immediately; the content becomes a bare spinner and the window transparent so only
        // the spinner is visible.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        circleImageView = (CircleImageView) view.findViewById(R.id.profile_image);
        message = (TextView) view.findViewById(R.id.message);

        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps made before the session details arrive are ignored.
                if (sessionDetails == null) {
                    return;
                }

                // Builds a minimal AlraniaUser from the stylist fields so that ProfileFragment can
                // open the stylist's profile.
                AlraniaUser alraniaUser = new AlraniaUser();
                alraniaUser.setUserId(sessionDetails.getStylistId());
                alraniaUser.setUserImage(sessionDetails.getStylistImage());
                alraniaUser.setUserName(sessionDetails.getStylistUserName());


                ProfileFragment profileFragment = ProfileFragment.getInstance(alraniaUser);
                profileFragment.setTAG("AlraniaHomePage");

                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().
                        setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.main_content, profileFragment, profileFragment.TAG).addToBackStack(null).commit();
            }
        });

        getSessionDetails();

        return view;
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from staying on screen if the fragment is destroyed
        // before any response arrives.
        progressDialog.dismiss();
        super.onDestroy();
    }

    private void getSessionDetails() {
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getSessionDetails(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {

                    // When the fragment is detached or the response is not "1", nothing is shown,
                    // but the dialog is still dismissed below.
                    if (isAdded() && getActivity() != null) {

                        if (object.getString("response").equals("1")) {
                            Type type = new TypeToken<SessionDetails>() {
                            }.getType();
                            // Gson maps the whole top-level response object, so the SessionDetails
                            // fields must sit beside "response" rather than inside a nested
                            // object.
                            sessionDetails = new Gson().fromJson(object.toString(), type);

                            inflate();

                        }
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error loading suggested looks");
            }
        });

    }

    private void inflate() {
        try {

            // The placeholder shows until the image loads; RESOURCE caching keeps the decoded,
            // transformed image on disk.
            GlideApp.with(getContext())
                    .load((sessionDetails.getStylistImage()))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                    .into(circleImageView);

            message.setText(sessionDetails.getMessage());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
