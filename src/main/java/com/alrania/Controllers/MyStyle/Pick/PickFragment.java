/*
 * Inflates the list under a state bar with three labels, shows a spinner and requests the
 * stylists. A successful reply replaces the stylists field and hands that same list to the
 * adapter, so the row positions and the list read on a tap stay in step. An empty list shows the
 * message view; any other "response" shows the server's msg as a toast. Tapping a row builds a
 * StyleFragment for that stylist and puts it in place of whatever fills main_content.
 */
package com.alrania.Controllers.MyStyle.Pick;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.MyStyle.Models.StylistModel;
import com.alrania.Controllers.MyStyle.Style.StyleFragment;
import com.alrania.Controllers.RecyclerViewClickListener;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;
import com.alrania.Utils.layouts.StateProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Pick" step of a styling session (session states 0, -1 and 5): lists the stylists from the
 * server. Choosing one opens the request screen for that stylist, with a back stack entry so
 * Back returns to the list.
 */
public class PickFragment extends BaseFragment implements RecyclerViewClickListener {

    /**
     * The three labels shown under the StateProgressBar, in step order.
     */
    String[] descriptionData = {"Pick", "Style", "Shop"};
    private View view;
    private ProgressDialog progressDialog;
    private TextView message;
    private PickAdapter adapter;
    /**
     * Starts empty so the adapter and the tap handler have a list before the reply; on success it
     * is replaced, not appended to.
     */
    private List<StylistModel> stylists = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pick_fragment, container, false);

        StateProgressBar stateProgressBar = (StateProgressBar) view.findViewById(R.id.stateProgress);
        stateProgressBar.setStateDescriptionData(descriptionData);
        message = view.findViewById(R.id.message);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing this fragment as the listener routes row taps to onViewClicked.
        adapter = new PickAdapter(stylists, this);
        recyclerView.setAdapter(adapter);

        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getStylists();
        return view;
    }

    @Override
    public void onDestroy() {
        // The spinner must not outlive the screen when the request is still pending.
        if (progressDialog != null) {
            // dismiss on a dialog that is already closed does nothing, so no isShowing check is
            // needed.
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void getStylists() {
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getStylists(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Once the fragment has left its activity, its views and getContext can no
                    // longer be used, so the reply is dropped; this early return skips the dismiss
                    // at the end and leaves it to onDestroy.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    if (response.getString("response").equals("1")) {
                        Type type = new TypeToken<List<StylistModel>>() {
                        }.getType();
                        // "data" must be a JSON array of stylist objects; a missing key throws
                        // JSONException, which is caught below, and the spinner is still
                        // dismissed.
                        stylists = new Gson().fromJson(response.get("data").toString(), type);
                        adapter.updateList(stylists);
                        message.setVisibility(stylists.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the spinner closes on success, on a server-side failure
                // and on a JSON parsing error alike.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error loading stylists");
            }
        });
    }

    @Override
    public void onViewClicked(View v, int position, int flag) {
        // Guards against NO_POSITION (-1) from the adapter and against a tap on a row whose list
        // was just replaced by a shorter one.
        if (position < 0 || position >= stylists.size()) {
            return;
        }
        StyleFragment fragment = StyleFragment.getInstance(stylists.get(position));
        fragment.setTAG("AlraniaHomePage");
        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.main_content, fragment, fragment.TAG).addToBackStack(null).commit();
    }
}
