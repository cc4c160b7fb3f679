/*
 * Starts the Facebook SDK, Fresco and Branch in onCreate, and publishes itself through a static
 * field so that code with no Context of its own, such as BaseFragment, can reach the session. The
 * signed-in user is read from the preferences as Gson JSON on the first getUser and cached after
 * that. setUser updates the cache and the stored copy together. checkAuth and updateToken send
 * requests for the cached user through AlraniaServiceManager with a shared error listener that
 * does nothing.
 */
package com.alrania.AlraniaBase;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaModel.Country;
import com.alrania.AlraniaNetwork.AlraniaRequestQueue;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.alrania.AlraniaNetwork.AlraniaUserRequestFactory;
import com.alrania.LoginAndSignUpController.LoginAndRegister;
import com.alrania.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.ArrayList;

import io.branch.referral.Branch;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Holds the session: the signed-in user (kept in the app preferences, so it survives a restart),
 * the device token, the country list and the analytics tracker. Starts the libraries the screens
 * use.
 */
public class AlraniaApplication extends Application {

    /**
     * Name of the private preferences file; USER_KEY is the key that holds the user's JSON.
     */
    private static final String PREFERENCES = "MyPrefs";
    private static final String USER_KEY = "user";

    /**
     * Set only in onCreate, so getInstance returns null before the Application is created.
     */
    public static AlraniaApplication instanse;

    private AlraniaUser user;
    /**
     * Tells "not read yet" apart from "read and found nothing", so a signed-out state does not
     * reread the preferences on each call.
     */
    private boolean userLoaded;
    private String deviceToken;
    private ArrayList<Country> countryList;
    private Tracker tracker;

    public static AlraniaApplication getInstance() {
        return instanse;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the libraries start, so anything they trigger that calls getInstance already
        // gets this object.
        instanse = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        Fresco.initialize(this);
        Branch.getAutoInstance(this);
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }

    public AlraniaUser getUser() {
        // Only the first call parses. With no stored key, user stays null and userLoaded becomes
        // true, so later calls return null without reading again.
        if (!userLoaded) {
            String json = getSharedPreferences().getString(USER_KEY, null);
            user = json == null ? null : new Gson().fromJson(json, AlraniaUser.class);
            userLoaded = true;
        }
        return user;
    }

    /**
     * Stores the user, or with null ends the session.
     */
    public void setUser(AlraniaUser user) {
        this.user = user;
        // Marking the user as loaded keeps a later getUser from replacing this value with the
        // stored copy, which apply writes asynchronously.
        userLoaded = true;
        if (user == null)
            getSharedPreferences().edit().remove(USER_KEY).apply();
        else
            getSharedPreferences().edit().putString(USER_KEY, new Gson().toJson(user)).apply();
    }

    /**
     * Until a token is set, the one that Firebase holds for this device.
     */
    public String getDeviceToken() {
        // An empty string also counts as unset. Firebase can return null before it has a token, so
        // a later call asks again.
        if (deviceToken == null || deviceToken.isEmpty())
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public ArrayList<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(ArrayList<Country> countryList) {
        this.countryList = countryList;
    }

    /**
     * Synchronized so that two threads cannot each create a tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        return tracker;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        AlraniaRequestQueue.getInstance().getQueue(this).add(request);
    }

    /**
     * Asks the server whether the stored session is still valid. When the server refuses it, the
     * session ends and the sign-in screen opens. Network failures leave the session as it is.
     */
    public void checkAuth() {
        // With no signed-in user nothing is sent.
        AlraniaUser current = getUser();
        if (current == null)
            return;
        HttpPost request = AlraniaUserRequestFactory.getAuthorizeUserRequest(current.getUserId(), current.getAuthKey());
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // getUser is checked again because the session may have ended while the request
                // was in flight. optString gives "" for a missing field, so a reply without
                // "response" also ends the session.
                if (getUser() != null && !response.optString("response").equals("1")) {
                    setUser(null);
                    Intent intent = new Intent(AlraniaApplication.this, LoginAndRegister.class);
                    // NEW_TASK is required to start an activity from the application context;
                    // CLEAR_TASK drops the screens of the ended session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        };
        new AlraniaServiceManager(request, listener, ignoreErrors, this).executePostAndCheckInternet();
    }

    /**
     * Sends the device token to the server for the signed-in user.
     */
    public void updateToken() {
        AlraniaUser current = getUser();
        if (current == null)
            return;
        // The token may still be null here if Firebase has not issued one yet.
        HttpPost request = AlraniaUserRequestFactory.updateDeviceToken(current.getUserId(), current.getAuthKey(), getDeviceToken());
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        };
        new AlraniaServiceManager(request, listener, ignoreErrors, this).executePostAndCheckInternet();
    }

    /**
     * Initialised with the object, so it exists before either request method runs.
     */
    private final Response.ErrorListener ignoreErrors = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };
}
