// Stand-in for Twitter Kit's session manager (twitter-core is not served): holds the active
// session, which stays empty because Twitter sign-in is not rebuilt.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
