/*
 * Delivers one push message to PrilevoFirebaseMessagingService as its start intent, then checks
 * that the message text appears in a notification and that opening the notification's intent in
 * MainActivity leaves the message and tab on AppApplication.
 */
package jp.prilevo.cloudnine9;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.prilevo.cloudnine9.activity.MainActivity;
import jp.prilevo.cloudnine9.application.AppApplication;

/**
 * A push message, arriving as the stand-in FirebaseMessagingService's start intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PrilevoFirebaseMessagingServiceTest {

	@Test
	public void messageIsNotifiedAndTappingItHandsItToTheApp() {
		// change_tab[0] names a tab; getGcmChangeTab must return it later.
		Intent message = new Intent().putExtra("from", "sender").putExtra("message", "Sale today")
				.putExtra("change_tab[0]", "two");
		Robolectric.buildService(PrilevoFirebaseMessagingService.class, message).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id R.string.app_name.
		Notification notification = shadowOf(manager).getNotification(R.string.app_name);
		assertEquals("Sale today", notification.extras.getString(Notification.EXTRA_TEXT));

		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		// Building MainActivity with the saved intent stands for the user's tap.
		Robolectric.buildActivity(MainActivity.class, tapped).setup();
		assertEquals("Sale today", AppApplication.getInstance().getGcmMessage());
		assertEquals("two", AppApplication.getInstance().getGcmChangeTab());
	}
}
