// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging, not served
// here): a message built from the start intent's extras by the stand-in FirebaseMessagingService.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An arriving message: its sender (the "from" extra) and its data (every other extra, as text).
 */
public class RemoteMessage {

    private static final String EXTRA_FROM = "from";

    private final String from;
    private final Map<String, String> data = new HashMap<String, String>();

    RemoteMessage(Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        from = extras.getString(EXTRA_FROM);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Only from is held out; Firebase also drops its google. keys.
            if (!EXTRA_FROM.equals(key)) {
                data.put(key, value == null ? null : value.toString());
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
