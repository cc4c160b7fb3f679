package com.alrania.LoginAndSignUpController;

import android.content.Intent;

import com.alrania.AlraniaBase.Base;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.MainController.Main;

/**
 * Host of the sign-in and sign-up fragments: a signed-in user goes on to Main.
 */
public abstract class SignActivity extends Base {

    /**
     * The inviting user's code from the invite link this app was installed or opened from; ""
     * when there is none.
     */
    public static String referral_code = "";

    public void signInUser(AlraniaUser user) {
        setUser(user);
        startActivity(new Intent(this, Main.class));
        finish();
    }
}
