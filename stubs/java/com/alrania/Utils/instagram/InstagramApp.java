// Stand-in for the app's Instagram sign-in client. The real one opens Instagram's OAuth page in a
// dialog and exchanges the code for a token with Instagram's servers; that outside sign-in service
// is not rebuilt here. authorize() reports to the listener that the sign-in could not be done, and
// the getters give what the stored InstagramSession holds (nothing, unless a sign-in was stored).
package com.alrania.Utils.instagram;

import android.content.Context;

public class InstagramApp {

    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);
    }

    private final InstagramSession session;
    private OAuthAuthenticationListener listener;

    public InstagramApp(Context context, String clientId, String clientSecret, String callbackUrl) {
        session = new InstagramSession(context);
    }

    public void setListener(OAuthAuthenticationListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (listener != null)
            listener.onFail("Instagram sign-in is not available on this device");
    }

    public void resetAccessToken() {
        session.resetAccessToken();
    }

    public String getAccessToken() {
        return session.get(InstagramSession.ACCESS_TOKEN);
    }

    public String getId() {
        return session.get(InstagramSession.ID);
    }

    public String getName() {
        return session.get(InstagramSession.NAME);
    }

    public String getUserName() {
        return session.get(InstagramSession.USERNAME);
    }

    public String getPictureUrl() {
        return session.get(InstagramSession.PICTURE);
    }
}
