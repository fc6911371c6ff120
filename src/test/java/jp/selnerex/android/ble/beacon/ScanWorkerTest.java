/*
 * Drives ScanWorker with Robolectric's Bluetooth adapter: a scan starts for one beacon id, its
 * registered callback gets the same advertisement twice, and the beacons read after each report
 * must be one set member. A stopped scan must then raise no error past its deadline; the callback
 * records only error reasons.
 */
package jp.selnerex.android.ble.beacon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scan worker under Robolectric's Bluetooth adapter, and the ids that its pools and filters key on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanWorkerTest {

	private static final UUID UUID_1 = UUID.fromString("b9407f30-f5f8-466e-aff9-25556b57fe6d");

	/** An iBeacon advertisement for UUID_1 with the given major and minor. */
	private static byte[] advertisement(int major, int minor) {
		// Six fixed header bytes, the 16 UUID bytes as two longs, major and minor as 2 bytes each
		// (the cast keeps the low 16 bits), then one byte: 27 bytes, the last 4 of the 31 left
		// zero.
		return ByteBuffer.allocate(31).put(new byte[] {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
				.putLong(UUID_1.getMostSignificantBits()).putLong(UUID_1.getLeastSignificantBits())
				.putShort((short) major).putShort((short) minor).put((byte) -59).array();
	}

	@Test
	public void scannedBeaconsAreOneHashKeyAndAStoppedScanReportsNoTimeout() {
		final List<Integer> errors = new ArrayList<Integer>();
		IScanCallback callback = new IScanCallback() {
			@Override
			public void update(ParsedBeaconData info) {
			}
			@Override
			public void sweep() {
			}
			@Override
			public void notifyError(BeaconRegion region, int reason) {
				errors.add(reason);
			}
			@Override
			public void notifyOnDisplay() {
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		// Work the worker posts to this handler runs only when the test idles the main looper.
		ScanWorker worker = new ScanWorker(context, callback, new Handler(Looper.getMainLooper()));
		BeaconId id = new BeaconId(UUID_1, 1, 2);
		assertEquals(0, worker.startScan(id));

		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		// The callback startScan registered with the adapter; calling it delivers a report as the
		// adapter would.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
		scan.onLeScan(device, -60, advertisement(1, 2));
		HashSet<Beacon> seen = new HashSet<Beacon>(worker.getBeacons(id));
		scan.onLeScan(device, -62, advertisement(1, 2));
		seen.addAll(worker.getBeacons(id));
		// Two reports from one device differing only in signal strength give equal Beacons, so the
		// set keeps one.
		assertEquals(1, seen.size());

		// stopped by hand well before the 30 minutes' deadline
		worker.stopScan(id);
		// Runs the main looper 31 minutes ahead, past the 30 minutes' deadline, so a timeout left
		// pending by the stop would have fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		assertEquals(new ArrayList<Integer>(), errors);
	}

	@Test
	public void equalIdsAndRegionsAreOneHashKey() {
		assertEquals(1, new HashSet<BeaconId>(Arrays.asList(new BeaconId(UUID_1, 1, 2), new BeaconId(UUID_1, 1, 2))).size());
		assertEquals(1, new HashSet<BeaconRegion>(Arrays.asList(
				new BeaconRegion(UUID_1, 1, 2, "shop"), new BeaconRegion(UUID_1, 1, 2, "shop"))).size());
	}
}
