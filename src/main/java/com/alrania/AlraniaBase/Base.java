/*
 * Supplies shared behaviour for the app's activities. User, device token, country list,
 * preferences and tracker are all read from and written to the application object, so every
 * activity sees the same session state. Error helpers turn network or server failures into short
 * toasts, and onNewIntent turns a view link into a repost request. The instance-state hooks copy
 * user and token into the bundle and back so they survive recreation, and logout tears down the
 * social-login sessions and local data in one pass.
 */
package com.alrania.AlraniaBase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.alrania.Controllers.MyStyle.ItemsDatabase.ItemsDB;
import com.alrania.AlraniaModel.Country;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaPostRequestFactory;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.Utils.instagram.InstagramSession;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.core.TwitterCore;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Base extends AppCompatActivity implements AlraniaInterface {
    /**
     * Preference keys for the stored Twitter token and secret; logout blanks both.
     */
    public static final String TWITTER_USER_TOKEN = "twitter_user_token";
    public static final String TWITTER_USER_TOKEN_SECRET = "twitter_user_token_secret";

    /**
     * Returns true on every path. A "FAILED INTERNET" message is dropped with no toast; any other
     * error shows the default message. An exception while doing so is printed and still yields
     * true.
     */
    public boolean handleError(VolleyError error, String defaultErrorMssg) {
        try {
            if ("FAILED INTERNET".equals(error.getMessage()))
                return true;
            return handleError(defaultErrorMssg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The device counts as online if any network reported by the connectivity service is in state
     * CONNECTED; otherwise a toast is shown and false returned. If the service or its network list
     * is null, no network is found and the result is false. An exception while checking returns
     * true without a toast.
     */
    public boolean checkInternetConnection() {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
            boolean connected = false;
            NetworkInfo[] allNetworkInfo;
            if (conMgr != null && (allNetworkInfo = conMgr.getAllNetworkInfo()) != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                    }
                }
            }
            if (!connected) {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Empties the app cache directory through deleteDir; any exception is swallowed, so callers
     * such as logout carry on regardless.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory, so every child must
     * go before its parent. The first child that cannot be deleted stops the walk and returns
     * false, leaving the rest in place. A plain file is deleted directly; null or a missing path
     * returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it rather than the one that
        // first started the activity.
        setIntent(intent);
        try {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                String path = intent.getData().getPath();
                // The path starts with a slash, so element 0 is empty: "/2/x/55/p/q" gives "",
                // "2", "x", "55", "p", "q", hence type 2, id "55" and extra arguments "p" and "q".
                // A shorter path or a non-numeric type throws, and the outer catch prints the
                // error and ignores it.
                String[] split = path.split("/");

                String type = split[1];
                String mmid = split[3];

                HttpPost httpPost = AlraniaPostRequestFactory.getRepostRequest(getUser().getUserId(), Integer.valueOf(type), getUser().getAuthKey(),
                        getDeviceToken(), mmid, split[4], split[5]);
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a "response" of "1" shows the server's message; any other value
                            // passes silently.
                            if (response.getString("response").equals("1")) {
                                Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                AlraniaServiceManager manager = new AlraniaServiceManager(httpPost, listener, null, getApplicationContext());
                manager.executePostAndCheckInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On leaving the screen, stop is called on a service manager built on this activity.
        AlraniaServiceManager manager = new AlraniaServiceManager(this);
        manager.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Stored under the same keys that onRestoreInstanceState reads back; the user object
            // must be Serializable for this to work.
            outState.putSerializable("user", getUser());
            outState.putString("device_token", getDeviceToken());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Puts the bundled values back into the application object, which starts empty again if
        // the process was recreated.
        super.onRestoreInstanceState(savedInstanceState);
        ((AlraniaApplication) getApplication())
                .setUser((AlraniaUser) savedInstanceState.getSerializable("user"));
        ((AlraniaApplication) getApplication())
                .setDeviceToken(savedInstanceState.getString("device_token"));

    }

    @Override
    public AlraniaUser getUser() {
        return ((AlraniaApplication) getApplication()).getUser();
    }

    public void setUser(AlraniaUser user) {
        ((AlraniaApplication) getApplication()).setUser(user);
    }

    @Override
    public String getDeviceToken() {
        return ((AlraniaApplication) getApplication()).getDeviceToken();
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return ((AlraniaApplication) getApplication()).getSharedPreferences();
    }

    /**
     * Prefers the server's "msg" text and falls back to the default when it is empty; both get a
     * trailing period. Returns false only when "msg" cannot be read, after still showing the
     * default.
     */
    public boolean handleErrorFromResponse(JSONObject response, String defaultErrorMssg) {
        try {
            String msg = response.getString("msg");
            if (msg != null && !msg.isEmpty())
                Toast.makeText(this, msg + ".", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, defaultErrorMssg + ".", Toast.LENGTH_SHORT).show();
            return true;
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), defaultErrorMssg + ".", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        }
    }

    public boolean handleError(String defaultErrorMssg) {
        Toast.makeText(getApplicationContext(), defaultErrorMssg + ".", Toast.LENGTH_SHORT).show();
        return true;
    }

    public ArrayList<Country> getCountryList() {
        return ((AlraniaApplication) getApplication()).getCountryList();
    }

    public void setCountryList(ArrayList<Country> countryList) {
        ((AlraniaApplication) getApplication()).setCountryList(countryList);
    }

    /**
     * Both branches end the Facebook login, call clear on ItemsDB, empty the cache, remove all
     * cookies, clear the "MyPrefs" preferences and drop the user. Only the Facebook branch also
     * asks the Graph API to delete the app's permissions; its callback is empty, so the outcome is
     * ignored. The other branch instead blanks the stored Twitter token and secret, removes
     * session cookies, clears the Twitter session and resets the Instagram token.
     */
    public void logout() {
        if (getUser().getLoginType().equals("facebook")) {
            GraphRequest delPermRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                }
            });
            delPermRequest.executeAsync();
            LoginManager.getInstance().logOut();
            ((AlraniaApplication) getApplication())
                    .setUser(null);
            ItemsDB itemsDB = new ItemsDB(getApplicationContext());
            itemsDB.clear();
            itemsDB.close();
            setUser(null);
            deleteCache(getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        } else {
            ((AlraniaApplication) getApplication()).setUser(null);
            getSharedPreferences().edit().putString(TWITTER_USER_TOKEN_SECRET, "")
                    .apply();
            getSharedPreferences().edit().putString(TWITTER_USER_TOKEN, "")
                    .apply();

            try {
                // A failure in the cookie or Twitter session calls is printed and does not stop
                // the rest of the logout.
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
            InstagramSession instagramSession = new InstagramSession(this);
            instagramSession.resetAccessToken();

            // Signout of Facebook
            LoginManager.getInstance().logOut();

            ItemsDB itemsDB = new ItemsDB(getApplicationContext());
            itemsDB.clear();
            itemsDB.close();
            setUser(null);
            deleteCache(getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }

    }

    @Override
    public Tracker getTracker() {
        return ((AlraniaApplication) getApplication()).getTracker();
    }

    @Override
    public double getLatitude() {
        // Fixed value of 0 unless a subclass overrides it.
        return 0;
    }

    @Override
    public double getLongtitude() {
        return 0;
    }

    @Override
    public boolean isLoggedIn() {
        // Reports logged in unconditionally at this level.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu is allowed but empty unless a
        // subclass fills it.
        return true;
    }
}
