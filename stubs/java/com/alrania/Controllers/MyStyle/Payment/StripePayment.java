// Stand-in for the card screen (billing is not rebuilt): it takes no card, sends no token and
// records none. It says so on screen and finishes with RESULT_CANCELED, so the caller stays
// unpaid and getHasCreditCardSet() stays 0.
package com.alrania.Controllers.MyStyle.Payment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alrania.R;

public class StripePayment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stripe_payment);
        setResult(Activity.RESULT_CANCELED);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
