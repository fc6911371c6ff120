package jp.prilevo.cloudnine9.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.MessageConst;
import jp.prilevo.cloudnine9.parser.AppContextParser;

/**
 * Screens given as XML bytes, shown by the real ScreenFragments of a TabFrameFragmentActivity
 * with two tabs. Each tab's first screen is named by a URL that nothing serves; the tests replace
 * it with their XML before that load answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FragmentDelegationTest.RealTabHost.class, FragmentDelegationTest.RealTabSpec.class})
public class FragmentDelegationTest {

	/** Robolectric's own TabHost shadow keeps its tabs out of the TabWidget; these run the real one. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private static final String APP_CONTEXT = "<root><context version=\"1\">"
			+ "<tab_bar init=\"one\" background=\"bar\" height=\"49\" style=\"tab\"><tabs>"
			+ tab("one") + tab("two") + "</tabs></tab_bar>"
			+ "<nav_bar background=\"bar\" height=\"44\"/>"
			+ "<assets><asset><id>bar</id></asset><asset><id>icon</id></asset></assets>"
			+ "</context></root>";

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private TabFrameFragmentActivity activity;

	private static String tab(String id) {
		return "<tab id=\"" + id + "\"><icons x=\"0\"><img state=\"normal\" asset=\"icon\"/></icons>"
				+ "<caption size=\"10\">" + id + "</caption><behaviors><behavior event=\"viewdidload\">"
				+ "<load_components url=\"http://localhost:1/" + id + ".xml\"/></behavior></behaviors></tab>";
	}

	@Before
	public void setUp() {
		AppApplication.getInstance().setStrageRootPath(storage.getRoot().getPath());
		TerminalInfoCache.getInstance().setWidthPixels("320");
		TerminalInfoCache.getInstance().setHeightPixels("480");
		AppContextCache.getInstance().setContext(
				new AppContextParser(APP_CONTEXT.getBytes(StandardCharsets.UTF_8)).loadAppContext());
	}

	/** A screen whose body holds the given components. */
	private static byte[] screen(String components) {
		return ("<root><body>" + components + "</body></root>").getBytes(StandardCharsets.UTF_8);
	}

	/** A component with the behaviors run by one event. */
	private static String on(String event, String behaviors) {
		return "<behaviors><behavior event=\"" + event + "\">" + behaviors + "</behavior></behaviors>";
	}

	private static String label(String id, String inside) {
		return "<label id=\"" + id + "\" x=\"0\" y=\"0\" width=\"200\" height=\"40\" value=\"new\">" + inside + "</label>";
	}

	/** Starts the activity showing the given screen in tab "one". */
	private ScreenFragment start(byte[] screen) {
		ActivityController<TabFrameFragmentActivity> controller = Robolectric.buildActivity(
				TabFrameFragmentActivity.class, new Intent().putExtra("IS_SIDE_MENU", false)).create().start();
		this.activity = controller.get();
		ScreenFragment fragment = this.show("one", screen);
		controller.postCreate(null).resume().visible();
		shadowOf(getMainLooper()).idle();
		return fragment;
	}

	/** Replaces the selected tab's screen, which is still loading its URL, with the given one. */
	private ScreenFragment show(String tabId, byte[] screen) {
		this.activity.reloadScreenContents(tabId, screen);
		this.activity.getSupportFragmentManager().executePendingTransactions();
		return (ScreenFragment) this.activity.getSelectedTabFragment();
	}

	private TextView find(String id) {
		return (TextView) this.activity.getWindow().getDecorView().findViewWithTag(id);
	}

	private String text(String id) {
		return this.find(id).getText().toString();
	}

	private static void touch(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void buildsTheScreensComponents() {
		ScreenFragment fragment = this.start(screen(label("msg", "")
				+ "<box id=\"btn\" x=\"0\" y=\"50\" width=\"100\" height=\"40\"/>"));
		assertNotNull(fragment.getRootView());
		assertEquals("new", this.text("msg"));
		assertEquals(fragment.getComponent("btn"), fragment.getView().findViewWithTag("btn"));
	}

	@Test
	public void touchUpRunsTheComponentsBehaviors() {
		ScreenFragment fragment = this.start(screen(label("msg", "")
				+ "<box id=\"btn\" x=\"0\" y=\"50\" width=\"100\" height=\"40\">"
				+ on("touchup", "<change_text target=\"msg\" to=\"touched\"/>") + "</box>"));
		touch((View) fragment.getComponent("btn"));
		assertEquals("touched", this.text("msg"));
	}

	@Test
	public void typingIntoAnInputTriggersItsChangedEvent() {
		this.start(screen(label("msg", "") + "<text id=\"in\" x=\"0\" y=\"50\" width=\"200\" height=\"40\">"
				+ on("changed", "<change_text target=\"msg\" to=\"typed\"/>") + "</text>"));
		this.find("in").setText("abc");
		shadowOf(getMainLooper()).idle();
		assertEquals("typed", this.text("msg"));
	}

	@Test
	public void alertButtonTriggersItsAlertEvent() {
		this.start(screen(label("msg", on("viewdidappear",
				"<show_alert id=\"a1\" message=\"sure?\"><button type=\"normal\" value=\"OK\"/></show_alert>")
				+ "<behaviors><behavior event=\"alert\" alert=\"a1\" button=\"0\">"
				+ "<change_text target=\"msg\" to=\"confirmed\"/></behavior></behaviors>")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("confirmed", this.text("msg"));
	}

	@Test
	public void timerFiresItsEventAndStops() {
		this.start(screen(label("msg", on("viewdidappear", "<start_timer id=\"t1\" interval=\"1\"/>")
				+ "<behaviors><behavior event=\"timer\" timer=\"t1\">"
				+ "<change_text target=\"msg\" to=\"tick\"/><stop_timer target=\"t1\"/></behavior></behaviors>")));
		assertEquals("new", this.text("msg"));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("tick", this.text("msg"));
		this.find("msg").setText("stopped");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("stopped", this.text("msg"));
	}

	@Test
	public void switchingTabsFiresDisappearAndAppear() {
		this.start(screen(label("s1", on("viewwillappear", "<change_text target=\"s1\" to=\"shown\"/>")
				+ on("viewdiddisappear", "<change_text target=\"s1\" to=\"gone\"/>"))));
		assertEquals("shown", this.text("s1"));
		this.activity.setSelectMenu("two");
		this.show("two", screen(label("s2", "")));
		assertEquals("gone", this.text("s1"));
		this.activity.setSelectMenu("one");
		shadowOf(getMainLooper()).idle();
		assertEquals("shown", this.text("s1"));
	}

	@Test
	public void badgeIsShownBySetBadgeAndRemovedWhenItsTabIsSelected() {
		this.start(screen(label("msg", on("viewdidappear", "<set_badge tab=\"two\" value=\"3\"/>"))));
		ViewGroup indicator = (ViewGroup) this.activity.getMenus().getChildAt(1);
		FrameLayout badge = (FrameLayout) indicator.getChildAt(indicator.getChildCount() - 1);
		assertEquals("3", ((TextView) badge.getChildAt(0)).getText().toString());
		this.activity.setSelectMenu("two");
		this.show("two", screen(label("s2", "")));
		assertEquals(2, indicator.getChildCount());
	}

	@Test
	public void aScreenThatCannotBeLoadedTellsTheUserAndEnds() throws InterruptedException {
		this.activity = Robolectric.buildActivity(TabFrameFragmentActivity.class,
				new Intent().putExtra("IS_SIDE_MENU", false)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 100 && (dialog == null || dialog instanceof android.app.ProgressDialog); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(MessageConst.ERROR_CONTENTS, shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(this.activity.isFinishing());
	}
}
