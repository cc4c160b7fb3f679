/*
 * On create it asks the server for the card's last four digits and writes the result into a single
 * TextView. "Change card" opens StripePayment for a result with shippingFlag false, and a
 * RESULT_OK return repeats the same request so the text matches the new card. The request goes
 * through executePostAndCheckInternet of AlraniaServiceManager, with this activity passed in.
 */
package com.alrania.Controllers.MyStyle.PaymentOptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.Controllers.MyStyle.Payment.StripePayment;
import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.R;

import org.json.JSONObject;

/**
 * "Payment Option" from the settings: shows the last four digits of the card on file, or that
 * there is none, and opens the card screen to change it.
 */
public class PaymentOptionActivity extends Base {

    private TextView card;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_option_activity);
        card = findViewById(R.id.card);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.changeCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentOptionActivity.this, StripePayment.class);
                intent.putExtra("shippingFlag", false);
                // Request code 1 is the one onActivityResult matches; changing one without the
                // other stops the refresh after a card is saved.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.in_right_to_left, R.anim.fade_out);
            }
        });
        getLast4Digits();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A card saved on the card screen is shown at once.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getLast4Digits();
        }
    }

    /**
     * "1" carries the digits under "last4"; any other answer leaves "No card on file".
     */
    private void getLast4Digits() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("response").equals("1")) {
                        // mystyle_card_ending is a format string whose one argument is the "last4"
                        // text; a missing "last4" key throws, and the label keeps its previous
                        // text.
                        card.setText(getString(R.string.mystyle_card_ending, response.getString("last4")));
                    } else {
                        card.setText(R.string.mystyle_no_card);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The card label is left unchanged on a network error; handleError receives the
                // text to report.
                handleError(error, "Error loading your card");
            }
        };
        new AlraniaServiceManager(AlraniaPostRequestFactory.getLast4Digits(getUser().getAuthKey(), getDeviceToken(), getUser().getUserId()),
                listener, errorListener, this).executePostAndCheckInternet();
    }
}
