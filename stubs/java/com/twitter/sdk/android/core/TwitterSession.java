// Stand-in for Twitter Kit's TwitterSession (twitter-core is not served). Sign-in services are not
// rebuilt, so no session is ever made by this project.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final String userName;

    public TwitterSession(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
