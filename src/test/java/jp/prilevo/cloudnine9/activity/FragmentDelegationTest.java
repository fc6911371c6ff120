/*
 * Builds screens from XML with ScreenTest's helpers (screen, label, on) and starts them in tab
 * "one". It then drives them with touches, drags, looper idling and dialog clicks, and mostly
 * checks the result through a label's text. Most tests attach behaviors that overwrite the "new"
 * text that label() gives. Timers, animations and GPS are moved forward by idling the main looper,
 * while background loads are awaited with waitForText or finishTasks. Pixel tests use native
 * graphics mode and draw a view into a bitmap.
 */
package jp.prilevo.cloudnine9.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.constants.MessageConst;
import jp.prilevo.cloudnine9.contents.customview.LabelView;
import jp.prilevo.cloudnine9.contents.customview.MapView;
import jp.prilevo.cloudnine9.contents.customview.ScrollView;
import jp.prilevo.cloudnine9.contents.customview.StaticMapView;

/**
 * The events, behaviors and components of screens, run by FragmentDelegation.
 */
public class FragmentDelegationTest extends ScreenTest {

	@Test
	public void buildsTheScreensComponents() {
		// The label starts with the text "new" from label(). The box has no behaviors, so this
		// only checks that the components are built and registered.
		ScreenFragment fragment = this.start(screen(label("msg", "")
				+ "<box id=\"btn\" x=\"0\" y=\"50\" width=\"100\" height=\"40\"/>"));
		assertNotNull(fragment.getRootView());
		assertEquals("new", this.text("msg"));
		// The view found by the tag "btn" is the same object that getComponent returns for the id
		// "btn", so each component's view is tagged with its id.
		assertEquals(fragment.getComponent("btn"), fragment.getView().findViewWithTag("btn"));
	}

	@Test
	public void viewDidLoadRunsWhenTheScreenIsBuilt() {
		// viewdidload behaviors run while the screen is built, so the new text is there as soon as
		// start returns.
		this.start(screen(label("msg", on("viewdidload", "<change_text target=\"msg\" to=\"did load\"/>"))));
		assertEquals("did load", this.text("msg"));
	}

	@Test
	public void aLabelsTextAndItsChildTagsAreAllRead() {
		// The label's body mixes plain text ("Tap") with a behaviors child, and both must be read:
		// the text becomes the value and the child becomes the touchup event.
		ScreenFragment fragment = this.start(screen("<label id=\"l\" x=\"0\" y=\"0\" width=\"200\" height=\"40\">Tap"
				+ on("touchup", "<change_text target=\"l\" to=\"tapped\"/>") + "</label>"));
		assertEquals("Tap", this.text("l"));
		// touch sends DOWN then UP at (1,1) and idles the main looper, so the touchup behaviors
		// have run before the assertion.
		touch((View) fragment.getComponent("l"));
		assertEquals("tapped", this.text("l"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBoldLabelWrapsWhereItsBoldTextDoesNotFit() {
		// 14px "Hello World" is 70px wide in the regular face and 74px in bold
		ScreenFragment fragment = this.start(screen("<label id=\"l\" x=\"0\" y=\"0\" width=\"72\" height=\"60\" weight=\"bold\">Hello World</label>"));
		// At 72px wide, "Hello World" fits on one line in the regular face (70px) but not in bold
		// (74px). Two lines therefore shows that the wrap was measured with the bold weight.
		assertEquals(2, ((LabelView) fragment.getComponent("l")).getMaxLines());
	}

	@Test
	public void aNavBarItemWithoutAPositionIsShown() {
		// The document is written out in full because screen() only wraps a body. The nav bar item
		// holds a label and has no x or y of its own.
		this.start(("<root><nav_bar><item>" + label("title", "") + "</item></nav_bar><body/></root>").getBytes(StandardCharsets.UTF_8));
		assertEquals("new", this.text("title"));
	}

	@Test
	public void touchUpRunsTheComponentsBehaviors() {
		// The box starts at y=50, below the 40px-high label, so the touch lands on the box alone.
		ScreenFragment fragment = this.start(screen(label("msg", "")
				+ "<box id=\"btn\" x=\"0\" y=\"50\" width=\"100\" height=\"40\">"
				+ on("touchup", "<change_text target=\"msg\" to=\"touched\"/>") + "</box>"));
		touch((View) fragment.getComponent("btn"));
		assertEquals("touched", this.text("msg"));
	}

	@Test
	public void pullingUpAScrollRunsItsMoreBehaviors() {
		// The "more" behavior sits on the label but names scroll "sc". It ends with finish_more,
		// which is why the scroll must not be refreshing at the end.
		this.start(screen(label("msg", "<behaviors><behavior event=\"more\" scroll=\"sc\">"
				+ "<change_text target=\"msg\" to=\"more\"/><finish_more target=\"sc\"/></behavior></behaviors>")
				+ "<scroll id=\"sc\" x=\"0\" y=\"50\" width=\"200\" height=\"200\">" + label("in", "") + "</scroll>"));
		ScrollView scroll = (ScrollView) this.activity.getWindow().getDecorView().findViewWithTag("sc");
		long now = SystemClock.uptimeMillis();
		// The drag starts at y=190, near the bottom of the 200px-high scroll.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 190, 0));
		// Thirteen moves in 50px steps (150, 100, … down to -450) make a 640px upward drag, enough
		// to pull from the end.
		for (int y = 150; y >= -450; y -= 50) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, -450, 0));
		// Idling runs the refresh callback that the drag posted, and the behaviors it starts.
		shadowOf(getMainLooper()).idle();
		assertEquals("more", this.text("msg"));
		assertFalse(scroll.isRefreshing());
	}

	@Test
	public void aScrollKeepsItsPullDownWhenItsPullUpIsTakenAway() {
		// reload_url gives the scroll its pull-down. The box runs stop_more on the scroll when
		// touched.
		ScreenFragment fragment = this.start(screen("<scroll id=\"sc\" x=\"0\" y=\"0\" width=\"200\" height=\"200\""
				+ " reload_url=\"http://localhost:1/reload.xml\">" + label("in", "") + "</scroll>"
				+ "<box id=\"b\" x=\"0\" y=\"250\" width=\"50\" height=\"50\">" + on("touchup", "<stop_more target=\"sc\"/>") + "</box>"));
		ScrollView scroll = (ScrollView) this.activity.getWindow().getDecorView().findViewWithTag("sc");
		// More is switched off first, so the scroll already has only pull-from-start when
		// stop_more runs.
		scroll.setEnableMore(false);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, scroll.getMode());
		touch((View) fragment.getComponent("b"));
		// A stop_more on a scroll whose more is already off must leave the pull-down mode as it
		// is.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, scroll.getMode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aZoomThatStartsSmallerThanItsViewIsFittedToIt() {
		// At scale 0.5, the 200x200 content would be drawn at 100x100 inside a 200x200 view. The
		// red 50x50 box sits at the content's origin.
		this.start(screen("<zoom id=\"z\" x=\"0\" y=\"0\" width=\"200\" height=\"200\""
				+ " zoom_width=\"200\" zoom_height=\"200\" scale=\"0.5\">"
				+ "<box x=\"0\" y=\"0\" width=\"50\" height=\"50\" bgcolor=\"#FF0000\"/></zoom>"));
		View zoom = this.activity.getWindow().getDecorView().findViewWithTag("z");
		// the first draw fits the zoom (content and view alike: zoom 1), the next shows it
		pixel(zoom, 0, 0);
		// At zoom 1 the box covers pixels 0 to 49, so (25,25) is opaque red in ARGB.
		assertEquals(0xFFFF0000, pixel(zoom, 25, 25));
	}

	@Test
	public void aFailedLoadBehaviorsWithoutAlertLetsTheNextBehaviorsRun() throws InterruptedException {
		// The behaviors URL is a port that nothing serves, so the load fails. alert="no" means no
		// dialog appears, and the change_text after it must still run.
		ScreenFragment fragment = this.start(screen(label("msg", "")
				+ "<box id=\"btn\" x=\"0\" y=\"50\" width=\"100\" height=\"40\">"
				+ on("touchup", "<load_behaviors url=\"http://localhost:1/behaviors.xml\" alert=\"no\"/>"
						+ "<change_text target=\"msg\" to=\"after\"/>") + "</box>"));
		touch((View) fragment.getComponent("btn"));
		// The load runs in the background, so the text is polled rather than read once.
		this.waitForText("msg", "after");
	}

	@Test
	public void aMapWithCenterUserCentresOnTheDevice() {
		// The device fix differs from the map's own latitude and longitude (35.5, 139.5), so the
		// center in the URL shows which one was used.
		Location device = new Location("gps");
		device.setLatitude(34.5);
		device.setLongitude(135.5);
		// The permission and a last-known gps location let centeruser read the device position
		// while the map is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation("gps", device);
		ScreenFragment fragment = this.start(screen("<map id=\"m\" x=\"0\" y=\"0\" width=\"200\" height=\"200\""
				+ " latitude=\"35.5\" longitude=\"139.5\" showuser=\"true\" centeruser=\"true\"/>"));
		// buildUrl gives the static map's request URL. Its center parameter is
		// "latitude,longitude".
		Uri url = Uri.parse(((StaticMapView) fragment.getComponent("m")).buildUrl());
		assertEquals("34.5,135.5", url.getQueryParameter("center"));
		// sensor is true because the map shows the user.
		assertEquals("true", url.getQueryParameter("sensor"));
	}

	@Test
	public void aMapPinsAndCentresATargetInTheSouthAndWest() {
		// The center must keep the minus signs of a southern latitude and a western longitude.
		ScreenFragment fragment = this.start(screen("<map id=\"m\" x=\"0\" y=\"0\" width=\"200\" height=\"200\""
				+ " latitude=\"-33.5\" longitude=\"-70.5\"/>"));
		Uri url = Uri.parse(((StaticMapView) fragment.getComponent("m")).buildUrl());
		assertEquals("-33.5,-70.5", url.getQueryParameter("center"));
	}

	@Test
	public void aMapShowingTheUserWithoutAFixIsShownAndLeavesGpsOff() {
		// gps is switched off and no location permission is granted, so the map has no fix to
		// show.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled("gps", false);
		ScreenFragment fragment = this.start(screen(label("msg", "")));
		// The MapView is built by hand and added to the fragment's view before init, rather than
		// coming from the screen XML.
		MapView map = new MapView(this.activity);
		map.setId(0xFFFFFF); // the map's fragment goes into this id, which no component has
		((ViewGroup) fragment.getView()).addView(map);
		map.setAttribute("showuser", "true");
		map.init(null);
		shadowOf(getMainLooper()).idle();
		// One child means the map's content was added even without a fix.
		assertEquals(1, map.getChildCount());
		// No broadcast may try to switch GPS on.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertNotEquals("android.location.GPS_ENABLED_CHANGE", sent.getAction());
		}
	}

	@Test
	public void aWebPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
		// about:blank loads nothing, so only the chrome client's prompt is exercised.
		ScreenFragment fragment = this.start(screen("<web id=\"w\" x=\"0\" y=\"0\" width=\"200\" height=\"200\" url=\"about:blank\"/>"));
		WebChromeClient chrome = shadowOf((android.webkit.WebView) fragment.getComponent("w")).getWebChromeClient();
		final List<Boolean> answers = new ArrayList<Boolean>();
		// The origin differs from the page's. The callback records the allow flag it is given.
		chrome.onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> answers.add(allow));
		// The prompt waits for the user, so nothing is answered before the dialog is clicked.
		assertTrue(answers.isEmpty());
		// The positive button of the prompt allows the request. After idling, the callback must
		// have been called exactly once, with true.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(Collections.singletonList(true), answers);
	}

	/** Starts a screen whose gps, with the given attributes, shows its result of the given type in msg. */
	private LocationManager startGps(String attributes, String type, String shown) {
		// The permission and an enabled gps provider let the gps behavior register for updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled("gps", true);
		// The gps behavior runs at viewdidappear and stores its result under the names lat and
		// lng. The gps event behavior for g1 with the given type writes shown into msg after $
		// names are replaced.
		this.start(screen(label("msg", on("viewdidappear", "<gps id=\"g1\"" + attributes + " latitude=\"lat\" longitude=\"lng\"/>")
				+ "<behaviors><behavior event=\"gps\" gps=\"g1\" type=\"" + type + "\">"
				+ "<change_text target=\"msg\" to=\"" + shown + "\"/></behavior></behaviors>")));
		// The manager is returned so that callers can simulate fixes or switch providers off.
		return locations;
	}

	@Test
	public void gpsWithoutATimeoutWaitsForTheFix() throws InterruptedException {
		// No timeout attribute is given, so the request has no deadline.
		LocationManager locations = this.startGps("", "success", "$lat,$lng");
		// A real second passes before any fix arrives. Without a timeout, the request must still
		// be waiting after it.
		Thread.sleep(1000);
		shadowOf(getMainLooper()).idle();
		Location fix = new Location("gps");
		fix.setLatitude(34.5);
		fix.setLongitude(135.5);
		// simulateLocation delivers the fix to the registered listeners.
		shadowOf(locations).simulateLocation(fix);
		shadowOf(getMainLooper()).idle();
		// $lat and $lng are replaced by the fix's coordinates, giving "34.5,135.5".
		assertEquals("34.5,135.5", this.text("msg"));
	}

	@Test
	public void gpsWhoseProviderIsTurnedOffFailsAtItsTimeout() throws InterruptedException {
		// timeout="1" with type "error" makes a failed request show "no fix".
		LocationManager locations = this.startGps(" timeout=\"1\"", "error", "no fix");
		// Every provider is switched off after the request has started, so no fix can come.
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}
		// The 1.5 s of real time passes the 1 s timeout.
		Thread.sleep(1500);
		shadowOf(getMainLooper()).idle();
		assertEquals("no fix", this.text("msg"));
		// After failing at its timeout, the gps behavior must have removed its update listener.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBoxWhoseImageDoesNotArriveKeepsItsColour() throws InterruptedException {
		// "nosuchasset" is not among the app context's assets, so the background image never
		// arrives. The orange bgcolor must stay.
		ScreenFragment fragment = this.start(screen("<box id=\"b\" x=\"0\" y=\"0\" width=\"50\" height=\"50\""
				+ " background=\"nosuchasset\" bgcolor=\"#FFA500\"/>"));
		// This waits for the image task to end and runs what it posted, so a late image would
		// already be drawn.
		finishTasks();
		// The centre pixel is still the bgcolor, as opaque ARGB.
		assertEquals(0xFFFFA500, centrePixel((View) fragment.getComponent("b")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void colorChangesWhatABoxShows() {
		// The expected opaque green (0xFF00FF00) from "#00FF00FF" shows that color reads red,
		// green and blue first and alpha last.
		ScreenFragment fragment = this.start(screen("<box id=\"b\" x=\"0\" y=\"0\" width=\"50\" height=\"50\" bgcolor=\"#FF0000\">"
				+ on("touchup", "<color target=\"b\" to=\"#00FF00FF\"/>") + "</box>"));
		View box = (View) fragment.getComponent("b");
		touch(box);
		assertEquals(0xFF00FF00, centrePixel(box));
	}

	private static int centrePixel(View v) {
		// For a 50x50 box this samples (25,25).
		return pixel(v, v.getWidth() / 2, v.getHeight() / 2);
	}

	private static int pixel(View v, int x, int y) {
		// The bitmap matches the view's size, so the view must be laid out with a non-zero width
		// and height, which createBitmap requires.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void aRepeatedAnimationFiresItsEventEachTime() {
		ScreenFragment fragment = this.start(screen(label("msg", "")
				+ "<box id=\"b\" x=\"0\" y=\"50\" width=\"50\" height=\"50\">"
				+ on("touchup", "<animation id=\"an2\" duration=\"0.1\"><move_by target=\"b\" x=\"10\"/></animation>")
				+ "<behaviors><behavior event=\"animation\" animation=\"an2\">"
				+ "<change_text target=\"msg\" to=\"moved\"/></behavior></behaviors></box>"));
		// msg is cleared before each run, so the second "moved" proves that the event fired again
		// for the repeated animation.
		for (int run = 0; run < 2; run++) {
			this.find("msg").setText("");
			touch((View) fragment.getComponent("b"));
			// The animation lasts 0.1 s, so a second of looper time finishes it and delivers its
			// event.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals("moved", this.text("msg"));
		}
	}

	@Test
	public void anAnimationKeepsWhatItIsNotGiven() {
		// resize_to gives b only a width (100 from 50), and resize_by adds 50 to c's width with an
		// empty height. Both heights must stay 50.
		ScreenFragment fragment = this.start(screen("<box id=\"b\" x=\"0\" y=\"0\" width=\"50\" height=\"50\">"
				+ on("touchup", "<animation id=\"an3\"><resize_to target=\"b\" width=\"100\"/></animation>") + "</box>"
				+ "<box id=\"c\" x=\"0\" y=\"60\" width=\"50\" height=\"50\">"
				+ on("touchup", "<animation id=\"an4\"><resize_by target=\"c\" width=\"50\" height=\"\"/></animation>") + "</box>"));
		View box = (View) fragment.getComponent("b");
		View other = (View) fragment.getComponent("c");
		touch(box);
		touch(other);
		// no duration: the default speed, not at once
		assertTrue(box.getScaleX() < 2f);
		// A second of looper time lets the default-speed animation finish.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 100 / 50 gives a scaleX of 2.
		assertEquals(2f, box.getScaleX(), 0.01f);
		assertEquals(1f, box.getScaleY(), 0.01f);
		// resize_by adds its sizes: the empty height adds nothing
		assertEquals(2f, other.getScaleX(), 0.01f);
		assertEquals(1f, other.getScaleY(), 0.01f);
	}

	@Test
	public void aDatePickerWithoutADateOpensOnTodayAndStoresThePickedDate() {
		// No date attribute is given, so the picker opens on today. The picked date is stored in
		// the holder p2, and the datepicker event writes $p2.
		this.start(screen(label("msg", on("viewdidappear", "<show_datepicker id=\"d2\" holder=\"p2\"/>")
				+ "<behaviors><behavior event=\"datepicker\" datepicker=\"d2\">"
				+ "<change_text target=\"msg\" to=\"$p2\"/></behavior></behaviors>")));
		// This is the dialog that show_datepicker opened at viewdidappear.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		// The picker's year, month and day are turned into a day of the year and compared with
		// today's.
		assertEquals(today.get(Calendar.DAY_OF_YEAR), new GregorianCalendar(dialog.getDatePicker().getYear(),
				dialog.getDatePicker().getMonth(), dialog.getDatePicker().getDayOfMonth()).get(Calendar.DAY_OF_YEAR));
		// The month is zero-based, so 0 is January. The stored value is year-month-day with a
		// two-digit month and day.
		dialog.updateDate(2026, 0, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("2026-01-02", this.text("msg"));
	}

	@Test
	public void eachBindNameIsReplacedByItsOwnValue() {
		// The names overlap: $ab must be replaced as ab, not as $a followed by "b". Tracing it,
		// $a→X, "-", $ab→Z, " ", $b→Y, $a→X gives "X-Z YX".
		this.start(screen(label("msg", on("viewdidappear", "<bind name=\"a\" value=\"X\"/><bind name=\"b\" value=\"Y\"/>"
				+ "<bind name=\"ab\" value=\"Z\"/><change_text target=\"msg\" to=\"$a-$ab $b$a\"/>"))));
		assertEquals("X-Z YX", this.text("msg"));
	}

	@Test
	public void typingIntoAnInputTriggersItsChangedEvent() {
		// The changed event is on the text component itself. Setting its text and idling must run
		// it.
		this.start(screen(label("msg", "") + "<text id=\"in\" x=\"0\" y=\"50\" width=\"200\" height=\"40\">"
				+ on("changed", "<change_text target=\"msg\" to=\"typed\"/>") + "</text>"));
		this.find("in").setText("abc");
		shadowOf(getMainLooper()).idle();
		assertEquals("typed", this.text("msg"));
	}

	@Test
	public void alertButtonTriggersItsAlertEvent() {
		// The one "normal" button has index 0, which the alert behavior names with button="0".
		this.start(screen(label("msg", on("viewdidappear",
				"<show_alert id=\"a1\" message=\"sure?\"><button type=\"normal\" value=\"OK\"/></show_alert>")
				+ "<behaviors><behavior event=\"alert\" alert=\"a1\" button=\"0\">"
				+ "<change_text target=\"msg\" to=\"confirmed\"/></behavior></behaviors>")));
		// The only button sits in the positive slot.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("confirmed", this.text("msg"));
	}

	@Test
	public void anAlertButtonWithoutATypeTriggersTheEventForItsIndex() {
		// A button with no type must fire the event for its index (0), not the cancel behavior.
		this.start(screen(label("msg", on("viewdidappear",
				"<show_alert id=\"a2\" message=\"sure?\"><button value=\"OK\"/></show_alert>")
				+ "<behaviors><behavior event=\"alert\" alert=\"a2\" button=\"cancel\">"
				+ "<change_text target=\"msg\" to=\"cancelled\"/></behavior>"
				+ "<behavior event=\"alert\" alert=\"a2\" button=\"0\">"
				+ "<change_text target=\"msg\" to=\"confirmed\"/></behavior></behaviors>")));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("confirmed", this.text("msg"));
	}

	@Test
	public void timerFiresItsEventAndStops() {
		// The timer ticks every second, and its own behavior stops it on the first tick.
		this.start(screen(label("msg", on("viewdidappear", "<start_timer id=\"t1\" interval=\"1\"/>")
				+ "<behaviors><behavior event=\"timer\" timer=\"t1\">"
				+ "<change_text target=\"msg\" to=\"tick\"/><stop_timer target=\"t1\"/></behavior></behaviors>")));
		// Nothing fires before looper time moves on.
		assertEquals("new", this.text("msg"));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("tick", this.text("msg"));
		// The text is reset so that a tick in the next three seconds would show up.
		this.find("msg").setText("stopped");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("stopped", this.text("msg"));
	}

	@Test
	public void switchingTabsFiresDisappearAndAppear() {
		// viewwillappear and viewdiddisappear both belong to tab one's screen.
		this.start(screen(label("s1", on("viewwillappear", "<change_text target=\"s1\" to=\"shown\"/>")
				+ on("viewdiddisappear", "<change_text target=\"s1\" to=\"gone\"/>"))));
		assertEquals("shown", this.text("s1"));
		// Selecting and showing tab two makes tab one's screen disappear.
		this.activity.setSelectMenu("two");
		this.show("two", screen(label("s2", "")));
		assertEquals("gone", this.text("s1"));
		// Coming back to tab one must run viewwillappear again.
		this.activity.setSelectMenu("one");
		shadowOf(getMainLooper()).idle();
		assertEquals("shown", this.text("s1"));
	}

	@Test
	public void aTabWithoutIconsCanBeSelected() {
		// Tab index 1 is "two" in the shared app context, and its icons are removed before the
		// activity starts.
		AppContextCache.getInstance().getContext().tabBar.tabs.tabs.get(1).icons.clear();
		this.start(screen(label("s1", "")));
		this.activity.setSelectMenu("two");
		this.show("two", screen(label("s2", "")));
		assertEquals("new", this.text("s2"));
	}

	@Test
	public void badgeIsShownBySetBadgeAndRemovedWhenItsTabIsSelected() {
		// set_badge puts the count 3 on tab two.
		this.start(screen(label("msg", on("viewdidappear", "<set_badge tab=\"two\" value=\"3\"/>"))));
		// Menu child 1 is tab two's indicator. The badge is its last child, a FrameLayout that
		// holds the count's TextView.
		ViewGroup indicator = (ViewGroup) this.activity.getMenus().getChildAt(1);
		FrameLayout badge = (FrameLayout) indicator.getChildAt(indicator.getChildCount() - 1);
		assertEquals("3", ((TextView) badge.getChildAt(0)).getText().toString());
		this.activity.setSelectMenu("two");
		this.show("two", screen(label("s2", "")));
		// Selecting tab two leaves two children in the indicator, so the badge is gone.
		assertEquals(2, indicator.getChildCount());
	}

	@Test
	public void aScreenThatCannotBeLoadedTellsTheUserAndEnds() throws InterruptedException {
		// The activity is built with setup() and no screen is given, so tab one keeps loading a
		// URL that nothing serves, and that load fails.
		this.activity = Robolectric.buildActivity(TabFrameFragmentActivity.class,
				new Intent().putExtra("IS_SIDE_MENU", false)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This polls up to 100 times at 50 ms intervals, skipping a ProgressDialog (an AlertDialog
		// subclass) until the error dialog appears.
		for (int i = 0; i < 100 && (dialog == null || dialog instanceof android.app.ProgressDialog); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(MessageConst.ERROR_CONTENTS, shadowOf(dialog).getMessage());
		// Pressing the error dialog's button must finish the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(this.activity.isFinishing());
	}
}
