/*
 * Lets the user review a styling session: it loads the stylist's image from the session details
 * and then posts a text review. onCreateView shows a progress dialog, binds the views and requests
 * the session details. A successful response stores the stylist image and calls inflate, which
 * loads it into the image view. The button posts the description, and a successful post removes
 * the fragment. The layout is the same one ReviewItems uses, but the text view is bound from
 * R.id.message.
 */
package com.alrania.Controllers.MyStyle.Reviews;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.GlideApp;
import com.alrania.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewSession extends BaseFragment {

    private View view;
    private TextView message;
    private ImageView userimage;
    private TextView description;
    private Button review;
    /**
     * Taken from the "stylist_image" field, set only when the session details request succeeds,
     * and read by inflate.
     */
    private String stylistImage;

    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reviews, container, false);
        // Dismissed by whichever getSessionDetails callback runs.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Views are bound before the request starts, so inflate can load into userimage when the
        // response arrives.
        findViewById();
        getSessionDetails();
        return view;
    }

    private void findViewById() {
        userimage = (ImageView) view.findViewById(R.id.userimage);
        message = (TextView) view.findViewById(R.id.message);
        review = (Button) view.findViewById(R.id.addReview);
        description = (TextView) view.findViewById(R.id.description);
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    addReview();

            }
        });
    }

    private void addReview() {
        // Unlike ReviewItems, an empty description does nothing at all: no request is made and the
        // fragment stays open.
        if (description.getText().toString().isEmpty()) {
            return;
        }
        // Covers the review request; every callback path below dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only the credentials, the device token and the review text are sent; no session or item
        // id is included.
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.reviewStylingSession(
                getUser().getUserId(),
                getUser().getAuthKey(),
                getDeviceToken(),
                description.getText().toString()
        ), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressDialog.dismiss();
                    if (isAdded() && getActivity() != null) {
                        // On "1" the user sees the server's "msg", the keyboard is hidden and this
                        // fragment is removed.
                        if (response.getString("response").equals("1")) {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();

                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                            getActivity().getSupportFragmentManager().beginTransaction().remove(ReviewSession.this).commit();
                        } else {
                            // Any other value goes to handleError with the fallback text, and the
                            // fragment stays open so the user can submit again.
                            handleError(response, "Error Adding Review");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error Adding Review");
            }
        });
    }

    private void getSessionDetails(){
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getSessionDetails(
                getUser().getUserId(),
                getUser().getAuthKey(),
                getDeviceToken()
        ), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The dialog is closed before any check, so it goes away even when the
                    // fragment is detached or the response is not "1".
                    progressDialog.dismiss();
                    if (isAdded() && getActivity() != null) {
                        // Only a successful response sets stylistImage and calls inflate; in any
                        // other case the image view is left untouched.
                        if (response.getString("response").equals("1")) {
                            stylistImage = response.getString("stylist_image");
                            inflate();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error loading Session details");
            }
        });
    }

    /**
     * Closes the dialog and loads the stylist image, caching the decoded resource on disk and
     * showing the placeholder until it loads.
     */
    private void inflate(){
        progressDialog.dismiss();
        GlideApp
                .with(getContext())
                .load(stylistImage)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                .into(userimage);
    }
}
