/*
 * Shows the user's styling credit balance on a screen with a back arrow. onCreateView inflates the
 * layout, shows a spinner-only progress dialog and calls connect(), which posts a payment-data
 * request. On a successful answer the returned balance is written into the user's stored payment
 * data. Whatever the outcome, inflate() then renders the label from that stored data, so a failed
 * request leaves the last known balance on screen.
 */
package com.alrania.Controllers.MyStyle.Credits;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.AlraniaBase.BaseFragment;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditsFragment extends BaseFragment {


    private TextView creditBalance;
    private ImageView back;

    private ProgressDialog progressDialog;
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent, the layout params declared on the XML root are not applied; the
        // fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.credits_layout, null);

        creditBalance = (TextView) view.findViewById(R.id.credit);
        back = (ImageView) view.findViewById(R.id.back);
        // ProgressDialog.show() displays the dialog at once; its content is swapped for a bare
        // ProgressBar and the window made transparent, so only a spinner floats over the screen.
        progressDialog = ProgressDialog.show(getActivity(), null, null);
        progressDialog.setContentView(new ProgressBar(getActivity()));
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        connect();

        return view;
    }

    /**
     * Reads the stored payment data rather than the response, so it shows the fresh value after a
     * successful update or the previous one after any failure.
     */
    private void inflate() {
        creditBalance.setText("$" + getUser().getStylingPaymentData().getCredit_balance());
    }

    private void connect() {
        progressDialog.show();
        // Every path through both listeners dismisses the dialog that was just shown.
        makeRequestJSONObjectRequest(AlraniaPostRequestFactory.getPaymentDatum(getUser().getUserId(), getUser().getAuthKey(), getDeviceToken()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {


                    // The stored credit is updated only when the fragment is still attached and
                    // the server answers "1". Otherwise, while attached, the server's "msg" is shown in a toast.
                    if (isAdded() && getActivity() != null && response.getString("response").equals("1")) {
                        // A missing "data" object or "credit_balance" key throws JSONException,
                        // which skips the update and lands in the catch below.
                        getUser().getStylingPaymentData().setCredit(response.getJSONObject("data").getDouble("credit_balance"));
                        progressDialog.dismiss();

                    } else {
                        progressDialog.dismiss();
                        if (getContext() != null) {
                            Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

                // Runs after the success, refusal and parse-failure paths alike.
                inflate();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On a transport error the label is still refreshed from stored data before
                // handleError reports the failure.
                inflate();
                handleError(error, "Error retrieving cart");
            }
        });
    }
}
