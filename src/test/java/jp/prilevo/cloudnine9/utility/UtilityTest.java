/*
 * Checks DateUtil's month and year counts, StorageManager moving the data folder elsewhere, and
 * Geometry keeping its settings and total distance in preferences across new instances. Dates come
 * from day, the data folder from dataFolder, and gpsOnly sets which location providers are on
 * before a Geometry is made.
 */
package jp.prilevo.cloudnine9.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.prilevo.cloudnine9.utility.geometry.Geometry;

/**
 * The rules that the screens' date texts, the move of the data folder and the distance count rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private static long day(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields, so each date is midnight in the default time zone;
		// Calendar months count from 0, hence month - 1.
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.getTimeInMillis();
	}

	@Test
	public void wholeYearsAndMonthsBackCountAsTheyDoForward() {
		// Counting from the later date back to the earlier gives negatives: 2017 to 2015 is -2
		// years, September to August -1 month.
		assertEquals(-2, DateUtil.calcDiffYear(day(2017, 8, 12), day(2015, 8, 12)));
		assertEquals(-1, DateUtil.calcDiffMonth(day(2015, 9, 12), day(2015, 8, 12)));
	}

	@Test
	public void aMonthFromThe31stIsWholeOnlyOnItsOwnDay() {
		// January 31 to March 30 is one whole month, not two, as the 30th falls short of the 31st.
		assertEquals(1, DateUtil.calcDiffMonth(day(2015, 1, 31), day(2015, 3, 30)));
	}

	/** A data folder on the card with its id file, and its push id file when given. */
	private File dataFolder(String gcmRegId) throws IOException {
		File folder = this.storage.newFolder(".jp.prilevo.cloudnine9");
		new File(folder, "cache/version").mkdirs();
		Files.write(new File(folder, "cache/version/uiid").toPath(), "u-1".getBytes(StandardCharsets.UTF_8));
		if (gcmRegId != null) {
			new File(folder, "cache/gcm").mkdirs();
			Files.write(new File(folder, "cache/gcm/gcmRegId").toPath(), gcmRegId.getBytes(StandardCharsets.UTF_8));
		}
		return folder;
	}

	@Test
	public void dataMovesIntoFoldersThatAlreadyExist() throws IOException {
		File to = this.storage.newFolder("external");
		new File(to, "cache/version").mkdirs();
		new File(to, "cache/gcm").mkdirs();
		// The target already holds cache/version and cache/gcm; copy still returns it, and the
		// uiid arrives with its text.
		assertEquals(to, new StorageManager().copy(dataFolder("g-1"), to));
		assertEquals("u-1", new String(Files.readAllBytes(new File(to, "cache/version/uiid").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aFailedMoveGivesTheDataFolderItsNameBack() throws IOException {
		File from = dataFolder(null);
		// external is never created here; copy returns null and the uiid file is still at its old
		// path.
		assertNull(new StorageManager().copy(from, new File(this.storage.getRoot(), "external")));
		assertTrue(new File(from, "cache/version/uiid").isFile());
	}

	private static void gpsOnly(boolean enabled) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders()) {
			// With enabled false every provider is off; with true only GPS is on.
			shadowOf(manager).setProviderEnabled(provider, enabled && LocationManager.GPS_PROVIDER.equals(provider));
		}
	}

	@Test
	public void geometryWithoutAProviderStillSavesItsSettings() {
		gpsOnly(false);
		Application app = RuntimeEnvironment.getApplication();
		new Geometry(app).setAccuracy(10);
		assertEquals(10, new Geometry(app).getAccuracy());
	}

	@Test
	public void aResetTotalDistanceStaysResetAfterARestart() {
		gpsOnly(true);
		Application app = RuntimeEnvironment.getApplication();
		// commit writes at once, so the Geometry made next reads 120.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("totalDistance", 120f).commit();
		Geometry geometry = new Geometry(app);
		assertEquals(120, geometry.getTotalDistance(), 0);
		geometry.resetTotalDistance();
		// A fresh instance reads the preferences again, so 0 shows the reset was stored.
		assertEquals(0, new Geometry(app).getTotalDistance(), 0);
	}
}
