package jp.prilevo.cloudnine9;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.prilevo.cloudnine9.activity.MainActivity;

/**
 * Receives Firebase Cloud Messaging callbacks and turns messages that carry data into a
 * notification that opens MainActivity.
 */
public class PrilevoFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "PrilevoFMService";
    private final static String MESSAGE_KEY = "message";
    /**
     * The key includes the literal "[0]", so the lookup matches only a data key spelled exactly
     * this way.
     */
    private final static String CHANGE_TAB_KEY = "change_tab[0]";

    /**
     * Called when a new InstanceID token is generated.
     */
    @Override
    public void onNewToken(String token) {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // The token is only logged here; sendRegistrationToServer has an empty body.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "from: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        // A message with an empty data map produces no notification. A missing key is passed on as
        // a null extra or text.
        if (data.size() > 0) {
            Log.d(TAG, "message data payload: " + remoteMessage.getData());

            sendNotification(data.get(MESSAGE_KEY), data.get(CHANGE_TAB_KEY));
        }
    }

    /**
     * Persist token to the app server. Currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create a notification from a message.
     *
     * @param message
     */
    private void sendNotification(String message, String targetTab) {
        // launch MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("GCM_MESSAGE", message);
        intent.putExtra("GCM_CHANGETAB", targetTab);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, so the newest extras replace the extras of any notification already
        // shown.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Assign channel
        String channelId = getString(R.string.default_notification_channel_id);

        // build layout
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_status)
                .setContentTitle("Cloud 9 nine")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pending);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since Android Oreo notification channel is needed.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every message.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The id is fixed to R.string.app_name, so each new notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(R.string.app_name, builder.build());
    }
}
