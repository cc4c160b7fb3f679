/*
 * A Fragment base that implements AlraniaInterface by forwarding the session calls to the
 * AlraniaApplication singleton rather than to its activity, so those calls still work while the
 * fragment is detached. The position is fixed at 0,0 and isLoggedIn always answers true unless a
 * subclass overrides them. The error helpers show toasts with the application context and return
 * whether a message was handled.
 */
package com.alrania.AlraniaBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrania.AlraniaModel.AlraniaUser;
import com.alrania.AlraniaNetwork.AlraniaServiceManager;
import com.google.android.gms.analytics.Tracker;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's fragments: the session data of AlraniaApplication, error toasts as Base shows
 * them, and requests through AlraniaServiceManager. TAG names the fragment in transactions and
 * tells a fragment where it was opened from.
 */
public class BaseFragment extends Fragment implements AlraniaInterface {

    /**
     * Defaults to the runtime subclass's simple name, not "BaseFragment"; setTAG can replace it.
     */
    public String TAG = getClass().getSimpleName();
    protected ImageView backButton;
    protected TextView titleTextView;

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    /**
     * Returns null if called before Application.onCreate has run.
     */
    private AlraniaApplication getApplication() {
        return AlraniaApplication.getInstance();
    }

    @Override
    public AlraniaUser getUser() {
        return getApplication().getUser();
    }

    public void setUser(AlraniaUser user) {
        getApplication().setUser(user);
    }

    @Override
    public String getDeviceToken() {
        return getApplication().getDeviceToken();
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return getApplication().getSharedPreferences();
    }

    @Override
    public Tracker getTracker() {
        return getApplication().getTracker();
    }

    @Override
    public double getLatitude() {
        // Both coordinates default to 0.
        return 0;
    }

    @Override
    public double getLongtitude() {
        return 0;
    }

    @Override
    public boolean isLoggedIn() {
        // Answers true whether or not getUser returns a user.
        return true;
    }

    public boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetworkInfo;
        // getAllNetworkInfo may return null. Any one network in the CONNECTED state is enough; if
        // there is none, the toast below is shown and false is returned.
        if (conMgr != null && (allNetworkInfo = conMgr.getAllNetworkInfo()) != null) {
            for (NetworkInfo networkInfo : allNetworkInfo) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                    return true;
            }
        }
        Toast.makeText(getApplication(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
        return false;
    }

    public boolean handleError(String defaultErrorMssg) {
        // Appends a period, so "Could not load" is shown as "Could not load.". It always returns
        // true.
        Toast.makeText(getApplication(), defaultErrorMssg + ".", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * A failed connectivity check has already been reported by AlraniaServiceManager.
     */
    public boolean handleError(VolleyError error, String defaultErrorMssg) {
        // A null error falls through to the default message.
        if (error != null && "FAILED INTERNET".equals(error.getMessage()))
            return true;
        return handleError(defaultErrorMssg);
    }

    /**
     * Shows the server's "msg", or the default text when the response has none.
     */
    public boolean handleError(JSONObject response, String defaultErrorMssg) {
        try {
            // A missing "msg" throws, so the default is shown and false is returned. An empty
            // "msg" also shows the default, but returns true.
            String msg = response.getString("msg");
            handleError(msg != null && !msg.isEmpty() ? msg : defaultErrorMssg);
            return true;
        } catch (JSONException e) {
            handleError(defaultErrorMssg);
            return false;
        }
    }

    /**
     * Sends the request with this fragment's activity as the queue's context. Safe to call from
     * a worker thread.
     */
    public void makeRequestJSONObjectRequest(HttpPost post, Response.Listener<JSONObject> successCallback,
                                             Response.ErrorListener errorCallback) {
        // getActivity is null once the fragment is detached, so the application context is used
        // instead.
        Context context = getActivity() != null ? getActivity() : getApplication();
        new AlraniaServiceManager(post, successCallback, errorCallback, context).executePostAndCheckInternet();
    }
}
