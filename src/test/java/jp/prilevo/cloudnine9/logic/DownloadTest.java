/*
 * Serves fixed bytes from an HttpServer on a port the system picks and checks what the app's
 * download code leaves behind: no file under the storage folder left open after unzipping or
 * copying, an application error for a missing file, a failed request for a gzip answer cut short,
 * and the image folder for an address without extension. Each test sets body and encoding before
 * calling the code, and the one handler reads them on every request; openFiles looks at the
 * process's open descriptors through /proc.
 */
package jp.prilevo.cloudnine9.logic;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.exception.HttpAccessFailedException;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.HttpRequestUtil;

/**
 * Downloads (a package, an image, a compressed answer) from a server on a free local port, and
 * the files they are kept in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private HttpServer server;
	private String url;
	/** What the server answers, and its Content-Encoding if any. */
	private byte[] body = new byte[0];
	private String encoding;

	@Before
	public void startServer() throws IOException {
		AppApplication.getInstance().setStrageRootPath(this.storage.getRoot().getPath());
		// Port 0 lets the system pick a free port; url is built from the port actually bound.
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/", ex -> {
			// Headers must be added before sendResponseHeaders, which sends them.
			if (this.encoding != null) {
				ex.getResponseHeaders().add("Content-Encoding", this.encoding);
			}
			// A length of 0, as for the empty default body, makes HttpServer send a chunked reply;
			// any other length goes out as Content-Length.
			ex.sendResponseHeaders(200, this.body.length);
			ex.getResponseBody().write(this.body);
			ex.close();
		});
		this.server.start();
		this.url = "http://127.0.0.1:" + this.server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		this.server.stop(0);
	}

	/** The files in the storage folder that this process holds open. */
	private List<String> openFiles() throws IOException {
		// Canonical, so a temporary folder reached through a symbolic link still matches the
		// resolved targets that /proc gives.
		Path folder = this.storage.getRoot().getCanonicalFile().toPath();
		List<String> open = new ArrayList<String>();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// Each entry of /proc/self/fd links to what that descriptor holds open; one closed
				// between listing and reading throws and is skipped, as it is no longer open.
				Path target = Files.readSymbolicLink(fd.toPath());
				if (target.startsWith(folder)) {
					open.add(target.toString());
				}
			} catch (IOException closedMeanwhile) {
			}
		}
		return open;
	}

	@Test
	public void unzippingAPackageLeavesNoFileOpen() throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (String name : new String[] {"appContext.xml", "manifest.xml", "img/a.png"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
			}
		}
		this.body = zip.toByteArray();
		new ZipManager().downloadUnZip(this.url + "/package.zip", null);
		assertEquals(Collections.emptyList(), this.openFiles());
	}

	@Test
	public void copyingAFileLeavesNeitherFileOpen() throws IOException {
		Files.write(new File(this.storage.getRoot(), "a.png").toPath(), new byte[] {1, 2, 3});
		// a.png was written at the storage root and is named /a.png here, so these paths are taken
		// under that root.
		FileUtil.copyFile("/a.png", "/operation/a.png", false);
		assertEquals(Collections.emptyList(), this.openFiles());
	}

	@Test(expected = AppRuntimeException.class)
	public void readingAMissingFileIsAnAppError() {
		FileUtil.readFileToByte("/zip/appContext.xml");
	}

	@Test(expected = HttpAccessFailedException.class)
	public void aCutCompressedAnswerIsAFailedRequest() throws IOException {
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
			out.write(String.join("", Collections.nCopies(200, "<label>text</label>")).getBytes(StandardCharsets.UTF_8));
		}
		// 200 copies of a 19-character element make 3800 bytes; the compressed stream is cut to
		// half its size, so it ends before its trailer.
		this.body = Arrays.copyOf(gzip.toByteArray(), gzip.size() / 2);
		this.encoding = "gzip";
		HttpRequestUtil.sendGet(this.url + "/screen.xml", null);
	}

	@Test
	public void anImageWithoutExtensionIsKeptInTheImageFolder() {
		this.body = new byte[] {1, 2, 3};
		String path = ImageManager.getInstance().getImgPath(this.url + "/photo");
		// The returned path is relative to the storage root: its parent is /cache/img itself.
		assertEquals("/cache/img", new File(path).getParent());
	}
}
