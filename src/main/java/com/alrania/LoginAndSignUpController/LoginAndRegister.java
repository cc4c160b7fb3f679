package com.alrania.LoginAndSignUpController;

import android.os.Bundle;

import com.alrania.R;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

/**
 * The sign-in screen, opened when no user is signed in. Takes the referral code from the invite
 * link that Branch reports for this install.
 */
public class LoginAndRegister extends SignActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_and_register);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.main, new SigninAndRegisterFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Branch branch = Branch.getInstance();
        if (branch != null) {
            branch.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error == null && referringParams != null && referringParams.has("referral_code"))
                        referral_code = referringParams.optString("referral_code");
                }
            }, getIntent().getData(), this);
        }
    }
}
