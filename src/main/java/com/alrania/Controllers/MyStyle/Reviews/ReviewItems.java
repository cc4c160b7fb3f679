/*
 * Lets the user review one shopping-cart product and, when the product's state is "1", pick a
 * return reason from a list the server supplies. onCreateView reads the product from the
 * arguments, shows a progress dialog, binds the views and then requests the reasons. The reasons
 * callback fills the spinner and calls inflate, which shows the product name and image and
 * dismisses the dialog. On click, the selected reason is first written to the local items
 * database, and then the review text is posted. Success or an empty description removes the
 * fragment from the activity's fragment manager.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaModel.ReasonsModel;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.GlideApp;
import com.alrania.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewItems extends BaseFragment {

    private ProgressDialog progressDialog;
    private View view;
    /**
     * Bundle key under which getInstance stores the serialized model and onCreateView reads it
     * back.
     */
    private static final String ITEM_KEY = "item";
    private ShoppingCartModel itemModel;
    /**
     * Filled from the reasons response and null until a successful one arrives, which is why the
     * click handler checks it before indexing.
     */
    private ArrayList<ReasonsModel> reasonsModels;
    private Spinner dropdown;
    private ImageView userimage;
    private TextView message;
    private TextView description;
    private Button review;
    private ItemsDB database;

    private ArrayAdapter<String> adapter;
    /**
     * Index of the current spinner selection, kept by the listener below; it starts at 0, so a
     * user who never touches the spinner submits the first reason.
     */
    private int pos = 0;
    private TextView reasonToReturn;

    /**
     * A null model leaves the bundle empty, so getSerializable returns null and itemModel stays
     * null in onCreateView.
     */
    public static ReviewItems getInstance(ShoppingCartModel model) {
        Bundle args = new Bundle();
        if (model != null) args.putSerializable(ITEM_KEY, model);
        ReviewItems fragment = new ReviewItems();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            itemModel = (ShoppingCartModel) getArguments().getSerializable(ITEM_KEY);
        }
        view = inflater.inflate(R.layout.reviews, container, false);
        database = new ItemsDB(getActivity().getApplicationContext());
        // Stays up until a getReasons callback dismisses it, either directly or through inflate.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        // Replacing the dialog's content with a bare ProgressBar on a transparent window shows
        // only the spinning indicator.
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Views must be bound before getReasons runs, because its callback writes to dropdown,
        // message and userimage.
        findViewById();
        getReasons();
        return view;
    }

    private void findViewById() {
        reasonToReturn = (TextView) view.findViewById(R.id.reasonToReturn);
        dropdown = (Spinner) view.findViewById(R.id.dropdown);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Only state "1" shows the reason label and spinner; the click handler uses the same test
        // to decide whether to store a reason.
        if (itemModel.getProductState().equals("1")){
            reasonToReturn.setVisibility(View.VISIBLE);
            dropdown.setVisibility(View.VISIBLE);
        }else{
            reasonToReturn.setVisibility(View.GONE);
            dropdown.setVisibility(View.GONE);
        }
        userimage = (ImageView) view.findViewById(R.id.userimage);
        message = (TextView) view.findViewById(R.id.username);
        review = (Button) view.findViewById(R.id.addReview);
        description = (TextView) view.findViewById(R.id.description);
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pos bound keeps the lookup inside the list: with 3 reasons, only positions 0
                // to 2 pass.
                if (itemModel.getProductState().equals("1")
                        && reasonsModels != null && pos < reasonsModels.size()){
                    // The reason is stored before addReview runs, so it stays recorded even when
                    // the description is empty or the review request fails.
                    database.updateState(itemModel.getProductID(), itemModel.getProductState(),reasonsModels.get(pos).getId());
                }
                addReview();

            }
        });
    }

    private void addReview() {
        // An empty description sends nothing; the keyboard is hidden and the fragment is simply
        // removed.
        if (description.getText().toString().isEmpty()) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            getActivity().getSupportFragmentManager().beginTransaction().remove(ReviewItems.this).commit();
            return;
        }
        // Shown while the review request is in flight; every listener path below dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.reviewItem(
                getUser().getUserId(),
                getUser().getAuthKey(),
                getDeviceToken(),
                description.getText().toString(),
                itemModel.getProductID()
        ), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressDialog.dismiss();
                    // The response can arrive after the fragment is detached. Skipping the rest
                    // of the callback avoids using a null activity or view.
                    if (isAdded() && getActivity() != null) {
                        // A "response" value of "1" means success; if the key is missing,
                        // getString throws JSONException, which the catch below handles.
                        if (response.getString("response").equals("1")) {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();

                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                            getActivity().getSupportFragmentManager().beginTransaction().remove(ReviewItems.this).commit();
                        } else {
                            // optString falls back to the default text when the server sends no
                            // "msg".
                            Toast.makeText(getContext(), response.optString("msg", "Error Adding Review"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response only logs and closes the dialog, so the fragment stays
                    // open and the user can submit again.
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

    /**
     * Called only from the successful reasons callback. It loads the product image with Glide,
     * caching the decoded resource on disk and showing the placeholder until the image is ready.
     */
    private void inflate() {
        dropdown.setAdapter(adapter);
        message.setText(itemModel.getProduct_name());
        progressDialog.dismiss();
        GlideApp
                .with(getContext())
                .load(itemModel.getProduct_image())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.ic_alrania_user_profile_placeholder)
                .into(userimage);
    }

    /**
     * Asks the server for reasons of type "return", authenticated with the current user's id and
     * auth key.
     */
    public void getReasons(){
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getReasons(
                getUser().getUserId(),
                getUser().getAuthKey(),
                "return"
        ), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the fragment is detached or the response is not "1", the else branch only
                    // closes the dialog and the spinner gets no entries.
                    if (isAdded() && getContext() != null && response.getString("response").equals("1")) {
                        Type listType = new TypeToken<List<ReasonsModel>>(){}.getType();
                        reasonsModels = new Gson().fromJson(response.get("data").toString(), listType);
                        // reasons[i] holds the text of reasonsModels[i], so a spinner position
                        // indexes reasonsModels directly in the click handler.
                        String[] reasons =new String[reasonsModels.size()];
                        for (int i=0;i<reasonsModels.size();i++){
                            reasons[i] = reasonsModels.get(i).getText();
                        }

                        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, reasons);
                        dropdown.setAdapter(adapter);
                        inflate();
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog is closed and handleError receives the fallback
                // message.
                progressDialog.dismiss();
                handleError(error, "failed to load reasons");
            }
        });
    }
}
