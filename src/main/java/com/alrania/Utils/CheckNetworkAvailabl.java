package com.alrania.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a network is connected, without telling the user.
 */
public class CheckNetworkAvailabl {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr == null ? null : conMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
