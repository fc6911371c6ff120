// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging,
// not served here). There is no push server: each start intent of the service is an arriving message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that hands each start intent on: an intent carrying {@link #EXTRA_NEW_TOKEN}
 * goes to {@link #onNewToken(String)}, any other is a message for
 * {@link #onMessageReceived(RemoteMessage)} (its extras are the data, its "from" extra the sender).
 */
public class FirebaseMessagingService extends Service {

    /** The action that the app's manifest filters for. */
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    /** Extra holding a newly made install token (sent by FirebaseInstanceId). */
    public static final String EXTRA_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both callbacks run here on the main thread; Firebase calls them on a background thread.
        if (intent != null) {
            if (intent.hasExtra(EXTRA_NEW_TOKEN)) {
                onNewToken(intent.getStringExtra(EXTRA_NEW_TOKEN));
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called for each arriving message.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called when this install's token has been made.
     */
    public void onNewToken(String token) {
    }
}
