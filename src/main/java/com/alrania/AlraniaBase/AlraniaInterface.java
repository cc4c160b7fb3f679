package com.alrania.AlraniaBase;

import android.content.SharedPreferences;

import com.alrania.AlraniaModel.AlraniaUser;
import com.google.android.gms.analytics.Tracker;

/**
 * What every screen offers its code: the signed-in user, the device token, the app preferences,
 * the analytics tracker and the user's position.
 */
public interface AlraniaInterface {
    AlraniaUser getUser();

    String getDeviceToken();

    SharedPreferences getSharedPreferences();

    Tracker getTracker();

    double getLatitude();

    double getLongtitude();

    boolean isLoggedIn();
}
