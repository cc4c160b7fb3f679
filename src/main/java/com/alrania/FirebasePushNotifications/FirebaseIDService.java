/*
 * Handles Firebase instance ID token refreshes by recording the new token. onTokenRefresh fetches
 * the token, logs it and passes it to sendRegistrationToServer. That method sets the token on the
 * application object and saves it, together with the current version code, in the application's
 * shared preferences.
 */
package com.alrania.FirebasePushNotifications;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alrania.AlraniaBase.AlraniaApplication;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIDService";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = "";

        // If getToken throws, the empty string is still passed on, so an empty token is stored.
        try{
            refreshedToken = FirebaseInstanceId.getInstance().getToken ();
            Log.d ( TAG, "Refreshed token: " + refreshedToken );
        }catch (Exception e){
            Log.d ( TAG, "Refreshed token: " + refreshedToken );
        }

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token in the application and, together with the app
     * version code, in the shared preferences.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        ((AlraniaApplication)getApplication()).setDeviceToken(token);

        int appVersion;
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry becomes a RuntimeException, so neither preference is
            // written, although the token was already set on the application.
            throw new RuntimeException("Could not get package name: " + e);
        }

        SharedPreferences.Editor editor = ((AlraniaApplication)getApplication()).getSharedPreferences().edit();
        editor.putString(PROPERTY_REG_ID, token);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply writes both keys together, in the background, without blocking this service.
        editor.apply();
    }
}
