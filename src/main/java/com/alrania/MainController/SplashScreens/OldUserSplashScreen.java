package com.alrania.MainController.SplashScreens;

import com.alrania.R;

/**
 * The returning user's splash: the same way into the questionnaire, with a welcome-back text.
 */
public class OldUserSplashScreen extends NewUserSplashScreen {

    @Override
    protected int getMessage() {
        return R.string.splash_old_user;
    }
}
