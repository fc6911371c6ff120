package jp.prilevo.cloudnine9.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.prilevo.cloudnine9.RealTabHost;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.parser.AppContextParser;

/**
 * Screens given as XML bytes, shown by the real ScreenFragments of a TabFrameFragmentActivity
 * with two tabs. Each tab's first screen is named by a URL that nothing serves; the tests replace
 * it with their XML before that load answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public abstract class ScreenTest {

	private static final String APP_CONTEXT = "<root><context version=\"1\">"
			+ "<tab_bar init=\"one\" background=\"bar\" height=\"49\" style=\"tab\"><tabs>"
			+ tab("one") + tab("two") + "</tabs></tab_bar>"
			+ "<nav_bar background=\"nav\" height=\"44\"/>"
			+ "<assets><asset><id>bar</id></asset><asset><id>nav</id><width>320</width><height>44</height></asset><asset><id>icon</id></asset></assets>"
			+ "</context></root>";

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	TabFrameFragmentActivity activity;

	private static String tab(String id) {
		return "<tab id=\"" + id + "\"><icons x=\"0\"><img state=\"normal\" asset=\"icon\"/></icons>"
				+ "<caption size=\"10\">" + id + "</caption><behaviors><behavior event=\"viewdidload\">"
				+ "<load_components url=\"http://localhost:1/" + id + ".xml\"/></behavior></behaviors></tab>";
	}

	@Before
	public void setUp() {
		// Storage lives in the per-test temporary folder, so each test starts with empty storage.
		AppApplication.getInstance().setStrageRootPath(storage.getRoot().getPath());
		// Layout is done against a fixed 320×480 screen.
		TerminalInfoCache.getInstance().setWidthPixels("320");
		TerminalInfoCache.getInstance().setHeightPixels("480");
		AppContextCache.getInstance().setContext(
				new AppContextParser(APP_CONTEXT.getBytes(StandardCharsets.UTF_8)).loadAppContext());
	}

	/** A screen whose body holds the given components. */
	static byte[] screen(String components) {
		return ("<root><body>" + components + "</body></root>").getBytes(StandardCharsets.UTF_8);
	}

	/** A component with the behaviors run by one event. */
	static String on(String event, String behaviors) {
		return "<behaviors><behavior event=\"" + event + "\">" + behaviors + "</behavior></behaviors>";
	}

	static String label(String id, String inside) {
		return "<label id=\"" + id + "\" x=\"0\" y=\"0\" width=\"200\" height=\"40\" value=\"new\">" + inside + "</label>";
	}

	/** Starts the activity showing the given screen in tab "one". */
	ScreenFragment start(byte[] screen) {
		ActivityController<TabFrameFragmentActivity> controller = Robolectric.buildActivity(
				TabFrameFragmentActivity.class, new Intent().putExtra("IS_SIDE_MENU", false)).create().start();
		this.activity = controller.get();
		// The screen is put in after create and start but before resume, so the appear events
		// reach the given screen.
		ScreenFragment fragment = this.show("one", screen);
		controller.postCreate(null).resume().visible();
		shadowOf(getMainLooper()).idle();
		return fragment;
	}

	/** Replaces the selected tab's screen, which is still loading its URL, with the given one. */
	ScreenFragment show(String tabId, byte[] screen) {
		this.activity.reloadScreenContents(tabId, screen);
		// Pending transactions are run so the new fragment is the one that getSelectedTabFragment
		// returns.
		this.activity.getSupportFragmentManager().executePendingTransactions();
		return (ScreenFragment) this.activity.getSelectedTabFragment();
	}

	TextView find(String id) {
		return (TextView) this.activity.getWindow().getDecorView().findViewWithTag(id);
	}

	String text(String id) {
		return this.find(id).getText().toString();
	}

	/** Runs the main looper, background tasks working meanwhile, until the label shows the text (10 s at most). */
	void waitForText(String id, String expected) throws InterruptedException {
		// find gives null until the screen is built. 100 rounds of 100 ms give the 10 s limit.
		for (int i = 0; i < 100 && (this.find(id) == null || !expected.equals(this.text(id))); i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(expected, this.text(id));
	}

	/** Waits until the background tasks started so far have ended, then runs what they posted. */
	static void finishTasks() throws InterruptedException {
		CountDownLatch ended = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one after another, so this countdown runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		ended.await(10, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
	}

	static void touch(View v) {
		long now = SystemClock.uptimeMillis();
		// Down and up land at the same time at (1, 1), inside the view, so they count as a tap.
		// The idle then runs the resulting behaviors.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(getMainLooper()).idle();
	}
}
