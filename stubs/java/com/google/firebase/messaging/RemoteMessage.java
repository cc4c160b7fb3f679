// Stand-in for Firebase's RemoteMessage (not served in a pre-AndroidX form): a data message. It
// is built from its data map; data messages carry no notification part, so getNotification() is null.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(
                data == null ? new HashMap<String, String>() : new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    /** The notification part of a message; the data messages delivered here have none. */
    public static class Notification {
    }
}
