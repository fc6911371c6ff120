package jp.prilevo.cloudnine9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import contentserver.ContentServer;
import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.activity.MainActivity;
import jp.prilevo.cloudnine9.activity.ScreenFragment;

/**
 * Opens the app under Robolectric the way a user does, against the content server stand-in on
 * 127.0.0.1:80 (the URLs the app and the sample content name have no port).
 */
final class AppDriver {

	/**
	 * Static helpers only.
	 */
	private AppDriver() {
	}

	static ContentServer startServer() throws IOException {
		// Port 80 because the URLs carry no port, so that port must be free while the tests run.
		ContentServer server = new ContentServer(ContentServer.SAMPLE_CONTENT, 80);
		server.start();
		return server;
	}

	/** Opens MainActivity from the launcher and answers its permission request. */
	static MainActivity open(boolean grant) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// Null when nothing was requested; the activity is then returned as launched.
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		if (request != null) {
			// the system's permission screen, answered here
			shadowOf(main).getNextStartedActivity();
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			if (grant) {
				// Grants them on the application too, so later permission checks agree with the
				// results passed below.
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			}
			main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		return main;
	}

	/** Runs the main looper, background tasks working meanwhile, until the condition holds (30 s at most). */
	static boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, 30000);
	}

	static boolean waitFor(BooleanSupplier condition, long millis) {
		// Wall-clock time, since background work runs on real threads.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Runs what is posted to the main thread; the sleep below gives background threads
			// time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and gives up.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Waits for the activity that {@code from} starts and opens it. */
	static Activity follow(Activity from) {
		// An array so the lambda can hand the intent out.
		final Intent[] next = new Intent[1];
		if (!waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null)) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
			return Robolectric.buildActivity(type, next[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the app with the permissions granted and waits until the first tab's screen is shown. */
	static FrameFragmentActivity openToFirstScreen() {
		MainActivity main = open(true);
		// Two hops: MainActivity starts one activity, and that one starts the frame.
		FrameFragmentActivity frame = (FrameFragmentActivity) follow(follow(main));
		if (!waitFor(() -> !texts(screenOf(frame)).isEmpty())) {
			throw new AssertionError("the first tab's screen was not shown");
		}
		// lets the images that load after the texts arrive
		waitFor(() -> false, 300);
		return frame;
	}

	/** The root view of the screen shown in the selected tab, or null before it is built. */
	static View screenOf(FrameFragmentActivity frame) {
		ScreenFragment screen = (ScreenFragment) frame.getSelectedTabFragment();
		return screen == null ? null : (View) screen.getRootView();
	}

	/** The texts shown under a view, in drawing order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Hidden subtrees are skipped with all their texts, as are TextViews with empty text.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG. */
	static void writePng(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// The window must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The result of mkdirs is ignored; if the directory is missing, opening the stream throws.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
