/*
 * Checks the beacon check-in end to end against a local content server: entering a region sends a
 * check-in on another thread, the first reply posts one "You got a stamp." notification and the
 * second, a DUPLICATE reply, posts none. waitFor joins the two threads by sleeping and running the
 * main looper in turns until a notification count or a log count reaches its target.
 */
package jp.prilevo.cloudnine9.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import contentserver.ContentServer;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.cache.UiidCache;

/**
 * The beacon stamp: entering a region checks the user in at the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconSensingTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/** Runs the main looper, the check-in's thread working meanwhile, until the condition holds (10 s at most). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 50 ms give the 10 s; the condition is tested before each sleep, so
		// one already true costs no wait.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A condition still false after the last round fails the test here instead of letting it
		// go on.
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void firstCheckInAtARegionIsStampedAndNotifiedTheSecondIsADuplicate() throws Exception {
		ContentServer server = new ContentServer(ContentServer.SAMPLE_CONTENT, 80);
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Robolectric's package manager reports Bluetooth LE as present before sensing is
			// initiated.
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
			AppApplication.getInstance().setStrageRootPath(storage.getRoot().getPath());
			new UiidCache().setUiid("user0123456789ab");
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			BeaconSensing sensing = new BeaconSensing();
			sensing.initiate(app);
			BeaconRegion region = new BeaconRegion("b9407f30-f5f8-466e-aff9-25556b57fe6d", 1, 2, "shop", "shop01");

			sensing.handleEnterRegion(region);
			waitFor(() -> shadowOf(notifications).size() == 1);
			Notification stamp = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("You got a stamp.", stamp.extras.getString(Notification.EXTRA_TEXT));

			// the reply is logged before it is acted on
			sensing.handleEnterRegion(region);
			// Index 1 in the tag's log is the second reply, the one to the repeated entry.
			waitFor(() -> ShadowLog.getLogsForTag("Communicator.Response").size() == 2);
			assertTrue(ShadowLog.getLogsForTag("Communicator.Response").get(1).msg.contains("<code>DUPLICATE</code>"));
			// Runs anything the second reply posted before counting, so a second notification
			// would show up here.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, shadowOf(notifications).size());
			sensing.terminate();
		} finally {
			// In finally, so the server is shut down even when an assertion throws.
			server.stop();
		}
	}
}
