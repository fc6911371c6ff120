/*
 * Runs the app's start paths end to end under Robolectric, against a ContentServer that each test
 * starts before and stops after, with TabHost running its own code through RealTabHost. A test
 * first reshapes the server through its settings properties or served paths, then drives the app
 * through AppDriver, which opens MainActivity, answers the permission request and follows each
 * started activity. Assertions check what a user would meet: the activity class, intent extras,
 * shown texts, dialogs and the next started intent.
 */
package jp.prilevo.cloudnine9;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;
import jp.prilevo.cloudnine9.activity.DispatchActivity;
import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.activity.MainActivity;
import jp.prilevo.cloudnine9.activity.TabFrameFragmentActivity;
import jp.prilevo.cloudnine9.activity.TobiramenuFrameFragmentActivity;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.utility.FileUtil;

/**
 * The app's start, through MainActivity and the real classes, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AppStartTest {

	// A new server is made for each test, so settings and served paths from one test do not carry
	// into the next.
	private ContentServer server;

	@Before
	public void startServer() throws Exception {
		server = AppDriver.startServer();
	}

	@After
	public void stopServer() {
		// Frees port 80, which the next test's server binds again.
		server.stop();
	}

	@Test
	public void firstLaunchAppliesThePackageAndSecondLaunchDownloadsNothing() throws Exception {
		FrameFragmentActivity frame = AppDriver.openToFirstScreen();

		assertTrue(frame instanceof TabFrameFragmentActivity);
		// The VERSION_CODE extra carries the version check's outcome: NG_D on this first launch,
		// and OK on the second launch below, where there is nothing left to download.
		assertEquals(EnumConst.VERSION_CODE.NG_D, frame.getIntent().getSerializableExtra("VERSION_CODE"));
		File picture = new File(ContentServer.SAMPLE_CONTENT, "package/img/picture.png");
		// The package's picture must arrive byte for byte under /operation/img, which shows the
		// ZIP was unpacked into the app's storage.
		assertArrayEquals(Files.readAllBytes(picture.toPath()),
				Files.readAllBytes(FileUtil.getFile("/operation/img/picture.png").toPath()));
		assertEquals("home", frame.getSelectMenuTag());
		assertTrue(AppDriver.texts(AppDriver.screenOf(frame)).contains("Welcome to CloudNine9"));

		// The second open runs in the same test, so it sees the storage the first open filled.
		MainActivity again = AppDriver.open(true);
		// One follow is enough here, because the activity MainActivity starts already carries the
		// version check result in its intent.
		Activity dispatch = AppDriver.follow(again);
		assertEquals(EnumConst.VERSION_CODE.OK, dispatch.getIntent().getSerializableExtra("VERSION_CODE"));
	}

	@Test
	public void dispatchWithoutExtrasReadsTheContextFromStorage() {
		// An intent with no extras, so DispatchActivity has to get its context from storage or
		// nowhere.
		Intent plain = new Intent(RuntimeEnvironment.getApplication(), DispatchActivity.class);
		// nothing downloaded yet: the dialog that ends the app, and no screen
		DispatchActivity early = Robolectric.buildActivity(DispatchActivity.class, plain).setup().get();
		assertEquals("エラーが発生しました。処理を終了します。",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertNull(shadowOf(early).getNextStartedActivity());

		AppDriver.openToFirstScreen();
		// Counts the dialogs shown so far, so that the next check proves the second dispatch adds
		// none, even though the early one did.
		int shown = ShadowDialog.getShownDialogs().size();
		DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class, plain).setup().get();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// With storage filled by the first open, dispatch goes straight on to the tab-style frame.
		assertEquals(TabFrameFragmentActivity.class.getName(),
				shadowOf(dispatch).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sideMenuStyleStartsWithItsRows() {
		// Set before the app opens, so that this start fetches the side-menu context.
		server.settings().setProperty("app_context", "appContext_side.xml");

		FrameFragmentActivity frame = AppDriver.openToFirstScreen();

		assertTrue(frame instanceof TobiramenuFrameFragmentActivity);
		LinearLayout rows = frame.getMenus();
		List<String> captions = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each row holds a TextView with id title; the rows are read in order, so the list
			// also checks their order.
			captions.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		assertEquals(Arrays.asList("Home", "Info"), captions);
	}

	@Test
	public void backKeyInTheSideMenuStyleGoesToTheShownScreen() {
		server.settings().setProperty("app_context", "appContext_side.xml");
		// Each screen's keyback behavior changes its own label, so the text left on screen tells
		// which screen got the back key.
		for (String id : new String[] {"second", "third"}) {
			String xml = "<content_layout><body><label id=\"" + id + "\" x=\"0\" y=\"0\" width=\"200\" height=\"40\" value=\""
					+ id + "\"><behaviors><behavior event=\"keyback\"><change_text target=\"" + id + "\" to=\"back on " + id
					+ "\"/></behavior></behaviors></label></body></content_layout>";
			server.serve("/screens/" + id + ".xml", xml.getBytes(StandardCharsets.UTF_8));
		}
		FrameFragmentActivity frame = AppDriver.openToFirstScreen();
		for (String id : new String[] {"second", "third"}) {
			// Both screens go onto the home tab, and each must show before the next is pushed, so
			// third ends on top.
			frame.pushNavigation("home", "http://contents.example/screens/" + id + ".xml");
			assertTrue(AppDriver.waitFor(() -> AppDriver.texts(AppDriver.screenOf(frame)).contains(id)));
		}

		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.waitFor(() -> false, 100);

		// Exactly one text is expected: third stays shown and handles the key itself instead of
		// the stack going back to second.
		assertEquals(Arrays.asList("back on third"), AppDriver.texts(AppDriver.screenOf(frame)));
	}

	@Test
	public void facebookSharesItsTextAndUrlWithTheirBoundValues() {
		server.settings().setProperty("app_context", "appContext_side.xml");
		// On appearing, the screen binds u to share and posts a facebook action whose text and url
		// use $u; an error event from fb changes msg to closed.
		server.serve("/screens/share.xml", ("<content_layout><body><label id=\"msg\" x=\"0\" y=\"0\" width=\"200\""
				+ " height=\"40\" value=\"share\"><behaviors><behavior event=\"viewdidappear\"><bind name=\"u\" value=\"share\"/>"
				+ "<facebook id=\"fb\" text=\"Cloud nine $u\" url=\"http://contents.example/$u\"/></behavior>"
				+ "<behavior event=\"facebook\" facebook=\"fb\" type=\"error\"><change_text target=\"msg\" to=\"closed\"/>"
				+ "</behavior></behaviors></label></body></content_layout>").getBytes(StandardCharsets.UTF_8));
		// a normal permission, granted on install; no Play services for the SDK's advertising id
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		FrameFragmentActivity frame = AppDriver.openToFirstScreen();
		frame.pushNavigation("home", "http://contents.example/screens/share.xml");

		ShadowActivity.IntentForResult[] share = new ShadowActivity.IntentForResult[1];
		ComponentName dialog = new ComponentName(frame, FacebookActivity.class);
		// Takes each activity started for result until one targets FacebookActivity; any other
		// start it meets is dropped.
		assertTrue(AppDriver.waitFor(() -> (share[0] = shadowOf(frame).getNextStartedActivityForResult()) != null
				&& dialog.equals(share[0].intent.getComponent())));
		// The share arguments sit in the params bundle of METHOD_ARGS, and $u must already read
		// share in both.
		Bundle params = share[0].intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
		assertEquals("Cloud nine share", params.getString("description"));
		assertEquals("http://contents.example/share", params.getString("link"));

		// the user closes the share dialog: FacebookActivity's answer
		shadowOf(frame).callOnActivityResult(share[0].requestCode, Activity.RESULT_CANCELED,
				NativeProtocol.createProtocolResultIntent(share[0].intent, null, new FacebookOperationCanceledException()));
		// A cancel answer is expected to fire the behavior of type error, the only one that writes
		// closed.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(AppDriver.screenOf(frame)).contains("closed")));
	}

	@Test
	public void forcedUpdateShowsTheMessageAndOkOpensTheStore() {
		// The test expects a minimum of 2.0.0 to make the version check demand an update.
		server.settings().setProperty("min_app_version", "2.0.0");

		MainActivity main = AppDriver.open(true);
		// The dialog must show the server's update_message in full, not just any alert.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& server.settings().getProperty("update_message").equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent[] store = new Intent[1];
		assertTrue(AppDriver.waitFor(() -> (store[0] = shadowOf(main).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, store[0].getAction());
		// OK must start a VIEW intent at this store URL.
		assertEquals("http://store.example/cloudnine9", store[0].getDataString());
	}

	@Test
	public void packageWithWrongMd5ShowsTheRetryDialog() throws Exception {
		byte[] zip = server.buildPackage();
		// One extra byte after the built package changes its hash, so the file check must fail.
		server.serve("/package.zip", Arrays.copyOf(zip, zip.length + 1));

		MainActivity main = AppDriver.open(true);

		// The dialog must still be showing and carry the file-check retry message.
		assertTrue(AppDriver.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing()
					&& "ファイルチェックに失敗しました。リトライします。".equals(String.valueOf(shadowOf(dialog).getMessage()));
		}));
		// While the package is rejected, no activity starts.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void deniedPermissionsLeaveTheAppUninitialized() {
		// Every requested permission is denied.
		MainActivity main = AppDriver.open(false);

		// A fixed 500 ms idle, since the checks below are for things that must not appear and so
		// have no condition to wait on.
		AppDriver.waitFor(() -> false, 500);
		// initialize() would have shown the version check's progress dialog
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Only the dialog saying the app cannot be initialized appears.
		assertEquals(1, shown.size());
		assertEquals("アプリを初期化できません", String.valueOf(shadowOf((AlertDialog) shown.get(0)).getTitle()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
