package jp.prilevo.cloudnine9;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;
import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;

/**
 * The start command (README, `mvn -q test -Pstart`; a plain `mvn test` leaves it out): starts the
 * content server stand-in over the sample content, opens the app from MainActivity as a user
 * does, prints the texts of the first tab's screen and writes a PNG of it to
 * target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer server = AppDriver.startServer();
		// The server is stopped even when the app never reaches the screen, which frees port 80.
		try {
			FrameFragmentActivity frame = AppDriver.openToFirstScreen();
			System.out.println("Shown: " + frame.getClass().getSimpleName() + ", tab \"" + frame.getSelectMenuTag() + "\"");
			// Texts of the whole window, not just the selected tab's screen.
			for (String text : AppDriver.texts(frame.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
			// Relative to the working directory the tests run in.
			File png = new File("target/start/screen.png");
			AppDriver.writePng(frame, png);
			System.out.println("Screen written to " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
