/*
 * Wraps one private preferences file. get returns the string stored under a key, or null when it
 * is absent. resetAccessToken clears the whole file, not just the token.
 */
package com.alrania.Utils.instagram;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Instagram sign-in (access token, user id, names, picture) in private preferences.
 */
public class InstagramSession {

    private static final String PREFERENCES = "Instagram_Preferences";
    static final String ACCESS_TOKEN = "access_token";
    static final String ID = "id";
    static final String NAME = "name";
    static final String USERNAME = "username";
    static final String PICTURE = "picture";

    private final SharedPreferences preferences;

    public InstagramSession(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void resetAccessToken() {
        // apply clears the in-memory values at once, so a following get returns null while the
        // disk write finishes in the background.
        preferences.edit().clear().apply();
    }

    String get(String key) {
        return preferences.getString(key, null);
    }
}
