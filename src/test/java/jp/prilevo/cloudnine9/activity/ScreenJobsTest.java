/*
 * Runs screen jobs that work on background threads and checks what they show. The bar reader reads
 * a camera image whose file path comes from a system property. Components and a modal are loaded
 * from a ContentServer, an http behavior posts a form to it, and a version check reports failure.
 * Each test clears the camera property or stops the server in a finally block, so later tests do
 * not see it. Results are awaited by polling with real sleeps plus looper idling, or by
 * finishTasks.
 */
package jp.prilevo.cloudnine9.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.samples.vision.barcodereader.ui.camera.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;
import jp.prilevo.cloudnine9.contents.behavior.ICheckVersionResultReceiver;
import jp.prilevo.cloudnine9.logic.VersionManager;
import jp.prilevo.cloudnine9.task.result.VersionCheckResult;

/**
 * Screen jobs that run through the stand-ins: the bar reader's camera, and the content server
 * that {@code <load_components>} loads from and {@code <http>} sends to.
 */
public class ScreenJobsTest extends ScreenTest {

	@Test
	public void barReaderReadsTheCamerasQrCodeIntoItsHolder() throws Exception {
		// "cloud-9" is encoded as a 200x200 QR matrix and copied pixel by pixel into a bitmap,
		// black for set modules and white otherwise.
		BitMatrix matrix = new QRCodeWriter().encode("cloud-9", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		// The PNG lives in the temporary folder, and its path reaches CameraSource through the
		// system property.
		File png = this.storage.newFile("qr.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty(CameraSource.IMAGE_PROPERTY, png.getPath());
		try {
			// BarReaderView's callback names the event "reader", whichever reader read
			this.start(screen(label("msg", on("viewdidappear", "<start_bar_reader target=\"scanner\"/>"))
					+ "<bar_reader id=\"scanner\" x=\"0\" y=\"50\" width=\"200\" height=\"200\" holder=\"code\">"
					+ "<behaviors><behavior event=\"bar_reader\" reader=\"reader\">"
					+ "<change_text target=\"msg\" to=\"read $code\"/><stop_bar_reader target=\"scanner\"/>"
					+ "</behavior></behaviors></bar_reader>"));
			// Decoding happens off the main thread, so msg is polled until "read cloud-9" appears.
			this.waitForText("msg", "read cloud-9");
		} finally {
			System.clearProperty(CameraSource.IMAGE_PROPERTY);
		}
	}

	@Test
	public void aBarReaderLetsGoOfTheCameraWhenItsScreenEnds() throws Exception {
		File png = this.storage.newFile("blank.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The image is a blank 20x20 PNG with no code to read. The camera only needs a frame
			// source.
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty(CameraSource.IMAGE_PROPERTY, png.getPath());
		try {
			ScreenFragment fragment = this.start(screen(label("msg", on("viewdidappear", "<start_bar_reader target=\"scanner\"/>"))
					+ "<bar_reader id=\"scanner\" x=\"0\" y=\"50\" width=\"200\" height=\"200\" holder=\"code\"/>"));
			List<Thread> cameras = new ArrayList<Thread>();
			// Camera threads are found by the name "CameraSource".
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("CameraSource")) {
					cameras.add(t);
				}
			}
			// At least one must be running, or the join loop below would prove nothing.
			assertFalse(cameras.isEmpty());
			// commitNow removes the fragment at once, which ends its screen.
			this.activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
			for (Thread camera : cameras) {
				// Each camera thread must end within a second.
				camera.join(1000);
				assertFalse(camera.isAlive());
			}
		} finally {
			System.clearProperty(CameraSource.IMAGE_PROPERTY);
		}
	}

	@Test
	public void loadComponentsShowsTheComponentsAtItsUrl() throws Exception {
		// The paths served here are fetched through the contents.example URLs in the screens
		// below.
		ContentServer server = new ContentServer(ContentServer.SAMPLE_CONTENT, 80);
		server.start();
		try {
			server.serve("/screens/part.xml", screen(label("part", "")));
			this.start(screen(label("msg", on("viewdidappear",
					"<load_components url=\"http://contents.example/screens/part.xml\"/>"))));
			// The loaded label "part" shows its value "new" once the components are in.
			this.waitForText("part", "new");
		} finally {
			server.stop();
		}
	}

	@Test
	public void aModalReloadsItsScreen() throws Exception {
		ContentServer server = new ContentServer(ContentServer.SAMPLE_CONTENT, 80);
		server.start();
		try {
			// In the modal, touching m1 loads modal2.xml, so m2 must appear in the same modal.
			server.serve("/screens/modal.xml", screen(label("m1", on("touchup",
					"<load_components url=\"http://contents.example/screens/modal2.xml\"/>"))));
			server.serve("/screens/modal2.xml", screen(label("m2", "")));
			this.start(screen(label("msg", on("viewdidappear", "<open_modal url=\"http://contents.example/screens/modal.xml\"/>"))));
			// inModal throws if m2 never appears, so calling it is the check.
			touch(this.inModal("m1"));
			this.inModal("m2");
		} finally {
			server.stop();
		}
	}

	/** Waits until a modal's screen shows the component (10 s at most). */
	private View inModal(String id) throws InterruptedException {
		// 100 rounds of 100 ms give about 10 s.
		for (int i = 0; i < 100; i++) {
			for (Fragment f : this.activity.getSupportFragmentManager().getFragments()) {
				// Only AppDialogFragments are searched, and the first one holding the id is used.
				if (f instanceof AppDialogFragment && ((AppDialogFragment) f).getComponent(id) != null) {
					return (View) ((AppDialogFragment) f).getComponent(id);
				}
			}
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		throw new AssertionError(id + " was not shown in a modal");
	}

	@Test
	public void httpSendsTheTypedTextUnderTheInputsName() throws Exception {
		ContentServer server = new ContentServer(ContentServer.SAMPLE_CONTENT, 80);
		server.start();
		try {
			// The http behavior posts input "in" under the name "word". Its success event writes
			// "sent".
			ScreenFragment fragment = this.start(screen(label("msg", "")
					+ "<text id=\"in\" x=\"0\" y=\"50\" width=\"200\" height=\"40\"/>"
					+ "<box id=\"send\" x=\"0\" y=\"100\" width=\"100\" height=\"40\">"
					+ on("touchup", "<http id=\"h1\" url=\"http://contents.example/form/typed\" method=\"POST\">"
							+ "<text id=\"in\" name=\"word\"/></http>")
					+ "<behaviors><behavior event=\"http\" http=\"h1\" type=\"success\">"
					+ "<change_text target=\"msg\" to=\"sent\"/></behavior></behaviors></box>"));
			this.find("in").setText("hello cloud");
			touch((View) fragment.getComponent("send"));
			this.waitForText("msg", "sent");
			// The server's first received form must hold exactly the typed text under "word".
			assertEquals(Collections.singletonMap("word", "hello cloud"), server.receivedForms().get(0));
		} finally {
			server.stop();
		}
	}

	/** {@code <check_version>}'s receiver hears of a check that fails each of its ten tries (no server is up). */
	@Test
	public void versionCheckTellsItsReceiverWhenAllTriesFail() throws Exception {
		// An array is used so that the anonymous receiver can set the flag.
		final boolean[] failed = {false};
		new VersionManager(RuntimeEnvironment.getApplication()).versionCheck(new ICheckVersionResultReceiver() {
			@Override
			public void onReceive(VersionCheckResult result) {
			}

			@Override
			public void onFailed() {
				failed[0] = true;
			}
		});
		// Each finishTasks waits for the tasks queued so far and runs what they posted, which can
		// queue the next try. Ten rounds cover ten tries.
		for (int i = 0; i < 10; i++) {
			finishTasks();
		}
		assertTrue(failed[0]);
	}
}
