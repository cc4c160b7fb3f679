/*
 * Shows the reasons for cancelling a styling session as radio buttons and, after the user
 * confirms, cancels the session on the server. onCreateView wires the buttons, shows a progress
 * dialog at once and calls getReasons, whose response fills reasonsModels and builds the radio
 * group through addRadioButtons. The group's listener stores the checked index in pos, which the
 * confirm dialog uses to pick the reason id passed to cancelSession. The same progressDialog
 * instance is shown for both requests. A successful cancel resets the session state, clears the
 * local items database and replaces the main content with a PickFragment.
 */
package com.alrania.Controllers.MyStyle.CancelSession;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.Controllers.MyStyle.Pick.PickFragment;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaBase.NotificationSystem;
import com.alrania.AlraniaModel.ReasonsModel;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelSessionFragment extends BaseFragment {

    private Button ok, cancel;
    private ProgressDialog progressDialog;
    private View view;
    /**
     * Filled from the "data" array by getReasons and null until that response arrives; its indexes
     * match the radio button ids.
     */
    private ArrayList<ReasonsModel> reasonsModels;
    /**
     * Index of the checked reason, or -1 while none is checked; the OK button refuses to continue
     * at -1.
     */
    private int pos=-1;
    private ItemsDB database;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cancel_session_fragment,container,false);
        ok = view.findViewById(R.id.ok);
        // Database of saved items for the session, emptied when the cancel succeeds.
        database = new ItemsDB(getActivity());
        cancel = view.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pos==-1){
                    Toast.makeText(getContext(), "Please select a reason", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Asks for confirmation before cancelling; only the positive button sends the
                // request, and the negative one just closes the dialog.
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                                                                 .setIcon(android.R.drawable.ic_dialog_alert)
                                                                 .setTitle("Canceling session")
                                                                 .setMessage("Are you sure you want to cancel your session?")
                                                                 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                                     @Override
                                                                     public void onClick(DialogInterface dialog, int which) {
                                                                         cancelSession(reasonsModels.get(pos).getId());
                                                                     }
                                                                 })
                                                                 .setNegativeButton(R.string.no, null)
                                                                 .create();
                // The button colours are set in the show listener because the dialog's buttons can
                // be fetched once it is shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow( DialogInterface arg0) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#5e22e8"));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#555555"));
                    }
                });
                dialog.show();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes back as if the system back key were pressed; requireNonNull throws
                // if the fragment is no longer attached.
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });


        // ProgressDialog.show displays the dialog immediately, so it covers the screen while the
        // reasons load until getReasons dismisses it.
        progressDialog = ProgressDialog.show(getActivity(),null,null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        //Calling getReasons() to fill the RadioGroup with radioButtons.
        getReasons();
        return view;
    }

    /**
     * Sends the chosen reason id with the user id, auth key and device token. The response is
     * acted on only while the fragment is attached, because the success path casts the activity
     * and swaps fragments through it.
     */
    private void cancelSession(String reasonID) {

        progressDialog.show();
        // query the reject session service
        HttpPost httpPost = AlraniaPostRequestFactory.rejectSession(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken(),reasonID);
        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {


                    if(isAdded() && getActivity()!=null)
                        if(response.getString("response").equals("1")) {
                            // On success the session state becomes -1 and the local items are
                            // dropped. The activity, which must implement NotificationSystem,
                            // shows the logo, then the home PickFragment tagged "AlraniaHomePage"
                            // replaces main_content with a fade.
                            getUser().getStylingSession().setSessionState(-1);
                            database.clear();
                            ((NotificationSystem) getActivity()).showAlraniaLogo();
                            PickFragment pickFragment = new PickFragment();
                            pickFragment.setTAG("AlraniaHomePage");
                            progressDialog.dismiss();
                            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.main_content,pickFragment, pickFragment.TAG).commit();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Error canceling session", Toast.LENGTH_SHORT).show();
                        }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Error canceling session");
            }
        };

        makeRequestJSONObjectRequest(httpPost, listener, errorListener);
    }

    // Loads the cancellation reasons and fills the radio group with them
    public void getReasons() {
       // The "cancel" argument selects which list of reasons the server returns.
       HttpPost httpPost = AlraniaPostRequestFactory.getReasons(getUser().getUserId(), getUser().getAuthKey(),"cancel");
        Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getString("response").equals("1")) {
                        Type type = new TypeToken<List<ReasonsModel>>() {
                        }.getType();
                        // Gson maps the "data" array onto a list of ReasonsModel; the buttons are
                        // built before the dialog is dismissed so the list appears as the spinner
                        // goes away.
                        reasonsModels = new Gson().fromJson(response.get("data").toString(), (Type) type);
                        addRadioButtons();
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        // The toast needs an attached activity for its context, so it is skipped
                        // when the fragment is gone.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Failed to load reasons", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Failed to load reasons", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                handleError(error, "Failed to load reasons");
            }
        };

        makeRequestJSONObjectRequest(httpPost, listener, errorListener);
    }

    // This Method Add RadioButton after paarsing the reasonsModels[] array
    private void addRadioButtons() {

            // The outer loop runs exactly once, so each call appends one vertical RadioGroup,
            // holding a button per reason, to the radiogroup container.
            for (int row = 0; row < 1; row++) {
                RadioGroup ll = new RadioGroup(getContext());
                ll.setOrientation(RadioGroup.VERTICAL);
                for (int i = 0; i < reasonsModels.size(); i++) {
                    RadioButton rdbtn = new RadioButton(getContext());
                    // Each button's id is its list index, so checkedId in the listener is directly
                    // the index into reasonsModels; checking the second reason sets pos to 1.
                    rdbtn.setId(i);
                    rdbtn.setText(reasonsModels.get(i).getText());
                    ll.addView(rdbtn);
                }
                ll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        pos = checkedId;
                    }
                });
                ((ViewGroup)view.findViewById(R.id.radiogroup)).addView(ll);
            }
        }
}
