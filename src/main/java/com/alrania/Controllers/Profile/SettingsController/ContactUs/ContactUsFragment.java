/*
 * Shows a contact form where the user picks a reason from a spinner and types a message, then
 * posts both to the server. onCreateView inflates the layout, shows a borderless progress spinner
 * and calls getReasons, whose success callback fills the spinner and dismisses that progress
 * spinner. pos holds the spinner's chosen index, and adapter stays null until reasons load, so
 * addReview refuses to send before then. After a successful send, or a tap on the button with an
 * empty message, the fragment removes itself through the activity's fragment manager.
 */
package com.alrania.Controllers.Profile.SettingsController.ContactUs;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends BaseFragment {

    private Spinner dropdown;
    private Button review;
    /**
     * Index of the current spinner selection, read in addReview through adapter.getItem(pos); it
     * starts at 0, so the first reason is sent if the user never changes the spinner.
     */
    private int pos=0;
    private TextView description;
    private View view;
    /**
     * Shared by the load and send steps: each step shows a new dialog into this field, and the
     * callbacks dismiss whatever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until getReasons succeeds; addReview checks it to tell whether reasons have loaded.
     */
    private ArrayAdapter<String> adapter;

    private ContactUsDropDownModel reasonsModels;

    public ContactUsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.contact_us,container,false);

        // The dialog has no title or message, and its content is replaced by a bare ProgressBar on
        // a transparent window, so only the spinner is visible.
        progressDialog = ProgressDialog.show(getActivity(), null,
                null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Views must be bound before getReasons, because its callback writes to the dropdown.
        findViewById();
        getReasons();
        return view;
    }

    private void findViewById() {
        dropdown = (Spinner) view.findViewById(R.id.dropdown);
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        review = (Button) view.findViewById(R.id.addReview);
        description = (TextView) view.findViewById(R.id.description);
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addReview();
            }
        });
    }

    private void addReview() {
        // An empty message sends nothing; it hides the keyboard and closes the form by removing
        // this fragment.
        if (description.getText().toString().isEmpty()){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
        else if (adapter == null){
            Toast.makeText(getContext(),"Failed to load reasons",Toast.LENGTH_LONG).show();
        }
        else{
            progressDialog = ProgressDialog.show(getActivity(), null, null);
            progressDialog.setContentView(new ProgressBar(getActivity()));
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            String TextToEncode = description.getText().toString();
            String EncodedText;
            try
            {
                // The message is URL-encoded before it goes into the request, e.g. "a b&c" becomes
                // "a+b%26c"; if UTF-8 were unsupported, the raw text would be sent instead.
                EncodedText = java.net.URLEncoder.encode(TextToEncode, "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                EncodedText =  description.getText().toString();
            }
            // Sends the selected reason string, not its index, together with the user id, auth key
            // and device token.
            HttpPost jsonObject = AlraniaPostRequestFactory.contactUs(getUser().getUserId(),getUser().getAuthKey(),getDeviceToken(),adapter.getItem(pos),EncodedText);
            makeRequestJSONObjectRequest(jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The dialog is dismissed before the attachment check, so the spinner does
                        // not stay up even if the user has left the screen.
                        progressDialog.dismiss();
                        // After the network round trip the fragment may be detached, and
                        // getActivity() or getView() may no longer be usable.
                        if (isAdded() && getActivity() != null) {
                            // The server signals success with the string "1" in the response
                            // field, and its msg text is shown to the user.
                            if (response.getString("response").equals("1")){
                                Toast.makeText(getContext(),response.getString("msg"),Toast.LENGTH_LONG).show();
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                getActivity().getSupportFragmentManager().beginTransaction().remove(ContactUsFragment.this).commit();
                            } else {
                                Toast.makeText(getContext(),"Error Adding Review",Toast.LENGTH_LONG).show();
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
                    // handleError comes from BaseFragment and is passed the message for this
                    // failure.
                    progressDialog.dismiss();
                    handleError(error,"Error Adding Review");
                }
            });
        }
    }

    /**
     * Attaches the adapter to the spinner and ends the loading dialog started in onCreateView.
     */
    private void inflate(){
        dropdown.setAdapter(adapter);
        progressDialog.dismiss();
    }

    public void getReasons(){
        HttpPost jsonObject = AlraniaPostRequestFactory.getContactUsReasons(getUser().getUserId(),getUser().getAuthKey(),"return");
        makeRequestJSONObjectRequest(jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the fragment was detached while loading, only the dialog is dismissed,
                    // since building the ArrayAdapter needs a Context.
                    if (!isAdded() || getContext() == null) {
                        progressDialog.dismiss();
                        return;
                    }
                    if (response.getString("response").equals("1")){
                        Type listType = new TypeToken<ContactUsDropDownModel>() {}.getType();
                        Gson gson = new Gson();
                        // Gson maps the whole response JSON onto ContactUsDropDownModel, whose
                        // data list holds the reason strings; these are copied into an array for
                        // the ArrayAdapter. An empty list gives an empty spinner.
                        reasonsModels = gson.fromJson(response.toString(), listType);
                        String[] dataOfDropDown = new String[reasonsModels.getData().size()];
                        for (int i = 0; i < reasonsModels.getData().size();i++){
                            dataOfDropDown[i] = reasonsModels.getData().get(i);
                        }
                        adapter = new ArrayAdapter<String>(getContext(),
                                android.R.layout.simple_spinner_dropdown_item, dataOfDropDown);
                        dropdown.setAdapter(adapter);
                        // inflate sets the same adapter again and dismisses the loading dialog.
                        inflate();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(),"Failed to load reasons",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getContext(),"Failed to load reasons",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error,"Failed to load reasons");

            }
        });
    }
}
