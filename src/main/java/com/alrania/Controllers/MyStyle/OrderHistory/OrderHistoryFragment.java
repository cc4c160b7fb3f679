/*
 * Builds a list screen with an empty TrackingItemsAdapter, shows a modal spinner, then posts the
 * order history request. The reply either fills the adapter with parsed Item objects or shows the
 * server's message. Each onCreateView starts a fresh request, so coming back to this fragment from
 * the back stack reloads the list. The spinner is dismissed when the reply or the error arrives,
 * and again in onDestroyView if it is still up.
 */
package com.alrania.Controllers.MyStyle.OrderHistory;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.MyStyle.Models.Item;
import com.alrania.Controllers.MyStyle.TrackingFragment.TrackingItemsAdapter;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Your orders" from the settings: the items of the user's past orders, fetched each time the
 * view is created. The rows are the read-only cart rows of the tracking screen.
 */
public class OrderHistoryFragment extends BaseFragment {

    private TrackingItemsAdapter adapter;
    private ProgressDialog progressDialog;
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.order_history_fragment, container, false);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty so the list is attached before the network reply comes in; the parsed items
        // arrive later through updateList.
        adapter = new TrackingItemsAdapter(new ArrayList<Item>());
        recyclerView.setAdapter(adapter);

        // ProgressDialog.show with a null title and message, followed by setContentView with a
        // bare ProgressBar and a transparent window, gives a floating spinner without the dialog
        // frame.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getOrdersHistory();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing only while it is showing avoids touching a dialog that a reply already
        // closed, and keeps its window from outliving the view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void getOrdersHistory() {
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getOrdersHistory(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before the isAdded check, so the spinner goes away even when the
                // fragment has left its activity.
                progressDialog.dismiss();
                try {
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    // The reply's "response" field must be the string "1" for success; "data" is
                    // then a JSON array, turned back into text and parsed by Gson into Item
                    // objects.
                    if (response.getString("response").equals("1")) {
                        Type type = new TypeToken<List<Item>>() {
                        }.getType();
                        List<Item> items = new Gson().fromJson(response.get("data").toString(), type);
                        adapter.updateList(items);
                    } else {
                        // getString throws JSONException when "msg" is missing, and the catch
                        // below only prints it.
                        Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error loading your orders");
            }
        });
    }
}
