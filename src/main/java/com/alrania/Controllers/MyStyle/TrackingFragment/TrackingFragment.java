/*
 * Shows the items the user is tracking, loaded from the server into a list. onCreateView sets up a
 * spinner dialog, the message view and an adapter over an empty list, then getTracking posts the
 * user's id, auth key and device token. A "1" response fills the message and hands the parsed
 * items to the adapter; any other code goes to handleError. onResume calls getTracking again, so
 * the list is fetched each time the screen resumes.
 */
package com.alrania.Controllers.MyStyle.TrackingFragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.MyStyle.Models.Item;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private TrackingItemsAdapter adapter;
    private TextView message;
    private View view;
    /**
     * Latest parsed list, passed to the adapter as the same object, not a copy.
     */
    private List<Item> itemsList;
    private ProgressDialog progressDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((NotificationSystem) getActivity()).showAlraniaLogo();
        view = inflater.inflate(R.layout.tracking_fragment, container, false);

        // ProgressBar
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        message = view.findViewById(R.id.message);
        // Recycler view
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with an empty list so the RecyclerView has an adapter before the first response
        // arrives.
        adapter = new TrackingItemsAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        getTracking();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        getTracking();
    }

    private void getTracking() {
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getTrackingInfo(getUser().getUserId(),
                getUser().getAuthKey(),
                getDeviceToken()),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Responses that arrive after the fragment has left its activity are
                            // dropped before they touch any views.
                            if (!isAdded() || getActivity() == null)
                                return;

                            String responseCode = response.getString("response");
                            if (responseCode.equals("1")) {

                                message.setText(response.getString("msg"));

                                // The TypeToken keeps the generic ArrayList<Item> type for Gson.
                                // The "items" field is read as text and parsed into Item objects.
                                Type type = new TypeToken<ArrayList<Item>>() {
                                }.getType();
                                itemsList = new Gson().fromJson(response.getString("items"), type);
                                adapter.updateList(itemsList);
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                // Here handleError receives the whole server response, unlike the
                                // VolleyError in the network-failure path.
                                handleError(response, "Error loading tracking");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error, "Error loading tracking");
                        progressDialog.dismiss();
                    }
                }
        );
    }
}
