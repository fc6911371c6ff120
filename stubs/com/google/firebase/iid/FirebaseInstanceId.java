// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid, not served here): gives
// this install's token, made once at random and kept in the app's shared preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

/**
 * This install's token: the same on each call. When the token is first made, it is handed to the
 * app's messaging service (the one that filters for the MESSAGING_EVENT action).
 */
public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context app = application();
        SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
            app.startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                    .setPackage(app.getPackageName())
                    .putExtra(FirebaseMessagingService.EXTRA_NEW_TOKEN, token));
        }
        return token;
    }

    /**
     * The install has one token, whatever the sender and scope.
     */
    public String getToken(String senderId, String scope) {
        // Both arguments are ignored; Firebase gives a separate token per sender and scope.
        return getToken();
    }

    /**
     * The running application: getInstance() is handed no context.
     */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application to keep the token in", e);
        }
    }
}
