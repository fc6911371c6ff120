/*
 * Runs a Bluetooth LE scan for a set of beacon IDs and keeps the latest data for each matching
 * beacon. startScan adds an ID to the filter and starts the adapter scan if it is idle; stopScan
 * removes an ID and stops the scan once the filter is empty. Each scan result is parsed, checked
 * against the filter, stored in the pool by proximity UUID, and passed to the callback. A handler
 * on the parent's looper handles sweep, auto-stop, Bluetooth on/off, screen-on and restart
 * messages one at a time. Once a service-UUID beacon has been seen, a watchdog restarts the
 * adapter scan when matching results stop arriving.
 */
package jp.selnerex.android.ble.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

final class ScanWorker {
	private static final String LOG_TAG = "BeaconSdk";
	private static final boolean VERBOSE = false; // VERBOSE
	private static final boolean DEBUG = false; // DEBUG

	/**
	 * onLeScanの呼び出し何回ごとに自動停止時刻をチェックするか。
	 */
	private static final int AUTOSTOP_CHECK_INTERVAL_COUNT = 64;
	/**
	 * LeScanのtimeout時間のデフォルト値[ミリ秒]。
	 */
	private static final long LESCAN_AUTOSTOP_TIMEOUT = SdkConfig.LESCAN_AUTOSTOP_TIMEOUT;

	/**
	 * Beaconの最終情報を保持するHashTableをチェックする間隔[ミリ秒]。
	 */
	private static final long BEACON_SWEEP_INTERVAL = SdkConfig.BEACON_SWEEP_INTERVAL;

	/**
	 * [Handlerメッセージ ID] 【内部】Expireしたビーコンを列挙から外す。
	 */
	private static final int MSG_SWEEP = 1002;

	/**
	 * [Handlerメッセージ ID] 【内部】画面点灯を知らせる。
	 */
	private static final int MSG_SCREEN_ON = 1003;

	/**
	 * [Handlerメッセージ ID] 【内部】Bluetoothを停止(ないし拒否)した。
	 */
	private static final int MSG_BLUETOOTH_DISABLED = 1004;

	/**
	 * [Handlerメッセージ ID] 【内部】LeScanTimeoutを発生させる。
	 */
	private static final int MSG_AUTOSTOP = 1005;

	/**
	 * [Handlerメッセージ ID] 【内部】Bluetoothの有効化を通知する
	 */
	private static final int MSG_BLUETOOTH_ENABLED = 1006;

	/**
	 * [Handlerメッセージ ID] 【内部】LeScanのRestartを発生させる。
	 */
	private static final int MSG_LESCAN_RESTART = 1010;

	/**
	 * [Handlerメッセージ ID] 【内部】LeScanのRestartを発生させる(保留中のMSG_LESCAN_RESTARTを取り消してから再起動する)
	 */
	private static final int MSG_LESCAN_RESTART_IN_SWEEP = 1011;

	private static final boolean NOT_LESCAN_RECOVERY = SdkConfig.NOT_LESCAN_RECOVERY;

	private static final String LOG_NAME = ScanWorker.class.getSimpleName() + ".";

	/**
	 * Static, so every ScanWorker instance shares it. It is set when a matched beacon reports a
	 * service UUID and cleared by stopScanInternal. It gates all restart logic and picks which
	 * SdkConfig timeouts are used.
	 */
	private static boolean mServiceUuidSeen = false;

	private final IScanCallback mCallback;
	private final Handler mHandler;

	/**
	 * True from the moment leScanRestart stops the adapter until the delayed start runs. It blocks
	 * overlapping restarts, and startScanInternal clears it to cancel a delayed start that is
	 * still waiting.
	 */
	private volatile boolean mInRestartDelay = false;

	private final Context mContext;
	private final BluetoothAdapterWrapper mWrapper;
	private final PowerManager mPowerManager;

	private boolean mScanning;
	private BeaconExpireTask mExpireTask;
	private HandsetEventReceiver mHandsetEventReceiver;
	private final ScanFilter mFilter = new ScanFilter();
	private final BeaconPool mBeaconPool = new BeaconPool();
	private long mAutoStopTimeout = LESCAN_AUTOSTOP_TIMEOUT;
	/**
	 * This is an absolute elapsedRealtime deadline, not a duration. startScan moves it forward on
	 * every call.
	 */
	private long mAutoStopTime;
	/**
	 * Counts scan callbacks down to the next deadline check, so the clock is read once per 64
	 * callbacks rather than on every one.
	 */
	private int mCount = AUTOSTOP_CHECK_INTERVAL_COUNT;

	/**
	 * バックグラウンドスレッドで受け取ったbluetoothDeviceの情報(scanRecordはbyte配列)を保持する構造化された値。
	 */
	private class ScannedRecordInfo {
		BluetoothDevice device;
		int rssi;
		byte[] scanRecord;

		/**
		 * If notReusedHereAfter is true, the caller's array is kept as is. Otherwise a private
		 * copy of the same length is made.
		 */
		ScannedRecordInfo(final BluetoothDevice bluetoothDevice, final int bluetoothRssi,
				final byte[] bluetoothScanRecord, final boolean notReusedHereAfter) {
			this.device = bluetoothDevice;
			this.rssi = bluetoothRssi;
			if (notReusedHereAfter) {
				this.scanRecord = bluetoothScanRecord;
			} else {
				this.scanRecord = new byte[bluetoothScanRecord.length];
				System.arraycopy(bluetoothScanRecord, 0, this.scanRecord, 0, bluetoothScanRecord.length);
			}
		}
	}

	/**
	 * BluetoothAdapterWrapper throws RuntimeException when there is no BluetoothManager. The
	 * handler is bound to the parent's looper, so every message below runs on that thread.
	 */
	ScanWorker(final Context context, final IScanCallback callback, final Handler parentHandler) {
		mContext = context;
		mWrapper = new BluetoothAdapterWrapper(mContext);
		if (mWrapper == null) {
			throw new RuntimeException("BluetoothAdapter not available.");
		}
		mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		mCallback = callback;
		mHandler = new BeaconHandler(parentHandler.getLooper());
	}

	/**
	 * Every call resets the deadline to now plus the timeout, even while scanning; autostop treats
	 * this as an extension. Returns 0 on success. If the start fails, it returns BLUETOOTH_OFF or
	 * OTHER depending on the adapter state, and the ID is not added to the filter.
	 */
	int startScan(final BeaconId beaconId) {
		mAutoStopTime = SdkConfig.elapsedRealtime() + mAutoStopTimeout;
		if (!mScanning) {
			if (!startScanInternal()) {
				return (mWrapper.isEnabled() == false) ? BeaconLocationManager.Error.ERROR_BLUETOOTH_OFF : BeaconLocationManager.Error.ERROR_OTHER;
			}
		} else {
			// 既にスキャン中で新しいIDが追加されたらスキャンを再起動する
			if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen && !mHandler.hasMessages(MSG_LESCAN_RESTART_IN_SWEEP)) {
				mHandler.sendEmptyMessage(MSG_LESCAN_RESTART_IN_SWEEP);
			}
		}
		mFilter.add(beaconId);
		return 0;
	}

	/**
	 * Returns whether the scan is still running. This stays true while other IDs remain in the
	 * filter.
	 */
	boolean stopScan(final BeaconId beaconId) {
		mFilter.remove(beaconId);
		if (mFilter.isEmpty()) {
			stopScanInternal();
		}
		return mScanning;
	}

	/*
	 * BluetoothAdapterの操作 スキャン開始
	 */
	private synchronized boolean startScanInternal() {
		if (mScanning) {
			return true;
		}
		if (mWrapper.isEnabled() == false) {
			if (DebugUtils.ERROR_LOG) {
				Log.w(LOG_TAG, "startLeScan - BT device not enabled.");
			}
			return false;
		}
		try {
			startHandsetEventReceiver();
			mHandler.removeMessages(MSG_AUTOSTOP);
			// Any earlier auto-stop is dropped and a fresh one is armed for the full timeout
			// before the adapter starts, so only one auto-stop is ever pending.
			mHandler.sendEmptyMessageDelayed(MSG_AUTOSTOP, mAutoStopTimeout);
			if (mWrapper.startLeScan(mLeScanCallback)) {
				mScanning = true;
				// A scan started here supersedes a delayed restart that is still waiting. Clearing
				// the flag makes the waiting runnable do nothing.
				if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen && mInRestartDelay) {
					// 既に動作しているので
					mInRestartDelay = false;
					mHandler.removeMessages(MSG_LESCAN_RESTART);
				}
			} else {
				if (DebugUtils.ERROR_LOG) {
					Log.w(LOG_TAG, "startScanInternal - failed.");
				}
			}
		} catch (Exception e) {
			if (DebugUtils.ERROR_LOG) {
				Log.e(LOG_TAG, "startScanInternal - caught " + e, e);
			}
		} finally {
			// If the start failed or threw, the receiver registered above is removed, so no
			// broadcast messages arrive for a scan that is not running.
			if (mScanning == false) {
				stopHandsetEventReceiver();
			}
		}
		return mScanning;
	}

	/*
	 * BluetoothAdapterの操作 スキャン停止
	 */
	private synchronized void stopScanInternal() {
		if (!mScanning) {
			return;
		}
		try {
			mWrapper.stopLeScan(mLeScanCallback);
			mScanning = false;
			// Because the flag is static, stopping here turns restart mode off for every instance.
			mServiceUuidSeen = false;
			if (mExpireTask != null) {
				mExpireTask.stop();
				mExpireTask = null;
			}
			// Stopping discards all beacon data, so hasBeacon and getBeacons report nothing until
			// new results arrive.
			mBeaconPool.clear();
		} catch (Exception e) {
			if (DebugUtils.ERROR_LOG) {
				Log.e(LOG_TAG, "stopScanInternal - caught " + e, e);
			}
		} finally {
			// Runs even if stopLeScan throws, so the receiver never outlives a stop attempt.
			stopHandsetEventReceiver();
		}
	}

	/**
	 * Sends each call to the mock adapter when DebugUtils.isUseMock() is set and a mock is
	 * available, and to the real adapter otherwise. It also records when the last scan start was
	 * attempted.
	 */
	private class BluetoothAdapterWrapper {
		private volatile long mLastLeScanStartTime = -1;
		private final BluetoothAdapter mAdapter;
		private final boolean mUSE_MOCK = DebugUtils.isUseMock();

		BluetoothAdapterWrapper(final Context context) {
			if (mUSE_MOCK && DebugUtils.MINIMAL_LOG) {
				Log.i(LOG_TAG, LOG_NAME + "::::: USE_MOCK :::::");
			}
			final BluetoothManager bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				throw new RuntimeException("Bluetooth not available.");
			}
			mAdapter = bluetoothManager.getAdapter();
		}

		public boolean isEnabled() {
			if (mUSE_MOCK) {
				IMockBluetoothAdapter adapter = DebugUtils.getMockBluetoothAdapter();
				if (adapter != null) {
					return adapter.isEnabled();
				}
			}
			return mAdapter.isEnabled();
		}

		public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
			// The time is recorded before the call, so it counts failed starts as well.
			// BeaconPool.sweep measures scan age from this value.
			mLastLeScanStartTime = SdkConfig.elapsedRealtime();
			if (mUSE_MOCK) {
				IMockBluetoothAdapter adapter = DebugUtils.getMockBluetoothAdapter();
				if (adapter != null) {
					return adapter.startLeScan(callback);
				}
			}
			return mAdapter.startLeScan(callback);
		}

		public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
			if (mUSE_MOCK) {
				IMockBluetoothAdapter adapter = DebugUtils.getMockBluetoothAdapter();
				if (adapter != null) {
					adapter.stopLeScan(callback);
					return;
				}
			}
			// A NullPointerException from the adapter gets one retry; a second failure is
			// swallowed, so stopping never throws from here.
			try {
				mAdapter.stopLeScan(callback);
			} catch (NullPointerException e) {
				// 一度だけ再試行する
				try {
					mAdapter.stopLeScan(callback);
				} catch (NullPointerException e2) {
					// NOP
				}
			}
		}

		/**
		 * Returns -1 before any start attempt, otherwise the milliseconds since the last attempt.
		 */
		public long getElapsedFromLastLeScan() {
			if (mLastLeScanStartTime < 0) {
				return -1;
			}
			return SdkConfig.elapsedRealtime() - mLastLeScanStartTime;
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice bluetoothDevice, final int bluetoothRssi,
				final byte[] bluetoothScanRecord) {
			// Example: mCount starts at 64, so the 64th callback brings it to 0 and the deadline
			// is checked. If the deadline has passed, mCount is not reset, so every later callback
			// posts MSG_AUTOSTOP again until the handler stops the scan.
			if (--mCount <= 0) {
				if (mAutoStopTime < SdkConfig.elapsedRealtime()) {
					if (DebugUtils.MINIMAL_LOG) {
						Log.w(LOG_TAG, "Automatically stops LeScan for timeout.");
					}
					mHandler.sendEmptyMessage(MSG_AUTOSTOP);
					return;
				}
				mCount = AUTOSTOP_CHECK_INTERVAL_COUNT;
			}
			// A null record, or a callback arriving after a stop, is dropped. It still counts
			// toward the deadline check above.
			if (!mScanning || bluetoothScanRecord == null) {
				return;
			}
			// スキャンレコードはコピーせずにそのまま使う
			ScannedRecordInfo record = new ScannedRecordInfo(bluetoothDevice, bluetoothRssi, bluetoothScanRecord, true);
			parseScannedRecord(record);
		}
	};

	/**
	 * LeScanCallbackのスレッドから呼ばれ、フィルタに合うビーコンをプールへ登録する。
	 */
	private void parseScannedRecord(final ScannedRecordInfo record) {
		// 停止後に届いたコールバックは無視する
		if (!mScanning) {
			return;
		}
		// A null result or a beacon outside the filter is dropped with no side effect: no watchdog
		// reset, no pool change, no callback.
		final ParsedBeaconData data = ParsedBeaconData.parse(record.device, record.rssi, record.scanRecord);

		if (data != null && mFilter.matches(data)) {
			if (data.getServiceUUID()) {
				mServiceUuidSeen = true;
			}
			if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen) {
				// コールバックが途絶えたらLeScanを再起動する
				mHandler.removeMessages(MSG_LESCAN_RESTART);
				mHandler.sendEmptyMessageDelayed(MSG_LESCAN_RESTART, SdkConfig.getLeScanCallbackTimeout(mServiceUuidSeen));
			}
			mBeaconPool.add(data);
			if (mCallback != null) {
				mCallback.update(data);
			}
			// The first beacon added to an empty pool starts the expire timer.
			switchTimer();
		}
	}

	/**
	 * Stops the adapter scan and starts it again after getLeScanRestartDelay; a negative delay
	 * restarts at once. mScanning stays true throughout. Both timeouts are read before the delay,
	 * using the flag value at the moment of the stop. After the restart, the watchdog is re-armed
	 * so it keeps cycling even when no results come.
	 */
	private void leScanRestart() {
		synchronized (this) {
			if (mScanning == false) {
				return;
			}
			if (mWrapper == null) {
				return;
			}
			if (mInRestartDelay) {
				// すでにRestartを受け付けている
				return;
			}
			mInRestartDelay = true;
			mHandler.removeMessages(MSG_LESCAN_RESTART);
			mWrapper.stopLeScan(mLeScanCallback);
			final long leScanTimeout = SdkConfig.getLeScanCallbackTimeout(mServiceUuidSeen);
			final long delay = SdkConfig.getLeScanRestartDelay(mServiceUuidSeen);
			if (0 <= delay) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						synchronized (ScanWorker.this) {
							// startScanInternal or a stop may have run during the delay. Checking
							// the flag, then mScanning, under the same lock keeps this from
							// starting a second scan.
							if (mInRestartDelay) {
								mInRestartDelay = false;
								if ((mScanning != false) && (mWrapper != null)) {
									mWrapper.startLeScan(mLeScanCallback);
									mHandler.sendEmptyMessageDelayed(MSG_LESCAN_RESTART, leScanTimeout);
								}
							}
						}
					}
				}, delay);
			} else {
				mInRestartDelay = false;
				mWrapper.startLeScan(mLeScanCallback);
				mHandler.sendEmptyMessageDelayed(MSG_LESCAN_RESTART, leScanTimeout);
			}
		}
	}

	private class BeaconHandler extends Handler {
		public BeaconHandler(final Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			// Exceptions are caught here so that a failure in one message does not escape the
			// looper.
			try {
				if (msg.what == MSG_SWEEP) {
					/*
					 * Beacon最終ヒット時刻HashMapの中をチェックしてExpireした物を削除
					 */
					sweepBeacons();
				} else if (msg.what == MSG_BLUETOOTH_DISABLED) {
					/*
					 * Bluetooth無効を検知
					 */
					bluetoothDisabled();
				} else if (msg.what == MSG_SCREEN_ON) {
					/*
					 * 画面点灯を検知 PowerManager
					 */
					screenTurnedOn();
				} else if (msg.what == MSG_AUTOSTOP) {
					autostop();
				} else if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen) {
					switch (msg.what) {
					case MSG_LESCAN_RESTART:
						leScanRestart();
						break;
					case MSG_LESCAN_RESTART_IN_SWEEP:
						// The pending watchdog is removed before the call, so this happens even
						// when leScanRestart returns early because a restart is already waiting.
						removeMessages(MSG_LESCAN_RESTART);
						leScanRestart();
						break;
					}
				} else if (msg.what == MSG_BLUETOOTH_ENABLED) {
					// Bluetooth有効を検知
					leScanRestart();
				}
			} catch (Exception e) {
				if (DebugUtils.ERROR_LOG) {
					Log.e(LOG_TAG, "handler caught " + e, e);
				}
			}
		}

		private void autostop() {
			// A scan already stopped (by hand, or by an earlier queued auto-stop) reports nothing.
			// A negative or zero remainder stops the scan and reports -3. A positive remainder
			// means startScan extended the deadline, so the check is re-armed for the time still
			// left.
			if (!mScanning) {
				return;
			}
			// Example with timeout T: startScan at 0 and again at 5000 moves the deadline to
			// 5000+T. The message armed at 0 fires at T, finds 5000 remaining, and re-arms for
			// 5000.
			final long lasting = mAutoStopTime - SdkConfig.elapsedRealtime();
			if (lasting <= 0) {
				if (DebugUtils.ERROR_LOG) {
					Log.w(LOG_TAG, "Automatically stops LeScan for timeout.");
				}
				if (mCallback != null) {
					mCallback.notifyError(null, BeaconLocationManager.Error.ERROR_TIMEOUT);
				}
				stopScanInternal();
			} else {
				sendEmptyMessageDelayed(MSG_AUTOSTOP, lasting);
			}
		}

		private void sweepBeacons() {
			// The pool sweep can also queue a scan restart. The callback's sweep runs on every
			// tick, and an emptied pool stops the timer.
			mBeaconPool.sweep(SdkConfig.elapsedRealtime());
			if (mCallback != null) {
				mCallback.sweep();
			}
			if (mBeaconPool.isEmpty()) {
				switchTimer();
			}
		}

		private void bluetoothDisabled() {
			// Bluetooth turning off is reported only while scanning. The stop then drops the pool
			// and the receiver.
			if (mScanning) {
				if (mCallback != null) {
					mCallback.notifyError(null, BeaconLocationManager.Error.ERROR_BLUETOOTH_OFF);
				}
				stopScanInternal();
			}
		}

		private void screenTurnedOn() {
			// The broadcast may be stale by the time it is handled, so the current screen state is
			// checked again.
			if (mPowerManager.isScreenOn() == false) {
				return;
			}
			if (mScanning) {
				if (mCallback != null) {
					mCallback.notifyOnDisplay();
				}
			}
		}
	}

	/**
	 * The timer thread only posts MSG_SWEEP, so the sweep itself runs on the handler thread. A
	 * TimerTask can be scheduled only once, which is why switchTimer creates a new task each time.
	 * The Timer is a daemon, and its first tick comes one interval after start.
	 */
	private class BeaconExpireTask extends TimerTask {
		private Timer mTimer;

		public void start() {
			mTimer = new Timer("BeaconExpiredTimer" + hashCode(), true);
			mTimer.scheduleAtFixedRate(this, BEACON_SWEEP_INTERVAL, BEACON_SWEEP_INTERVAL);
		}

		public void stop() {
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = null;
		}

		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_SWEEP);
		}
	}

	/*
	 * 画面点灯・Bluetooth状態通知 BroadcastReceiver
	 */
	private class HandsetEventReceiver extends BroadcastReceiver {
		public IntentFilter getIntentFilter() {
			IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			return filter;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing extra defaults to ERROR, which matches no branch and is ignored.
				// STATE_TURNING_OFF counts as disabled, so the scan stops before the adapter is
				// fully off.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_ON) {
					mHandler.sendEmptyMessage(MSG_BLUETOOTH_ENABLED);
				} else if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
					mHandler.sendEmptyMessage(MSG_BLUETOOTH_DISABLED);
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mHandler.sendEmptyMessage(MSG_SCREEN_ON);
			}
		}
	}

	/**
	 * Any existing receiver is removed first, so at most one is registered. Registration goes
	 * through the application context. If registration fails, it is logged and the scan runs
	 * without these broadcasts.
	 */
	private void startHandsetEventReceiver() {
		if (mHandsetEventReceiver != null) {
			stopHandsetEventReceiver();
		}
		try {
			mHandsetEventReceiver = new HandsetEventReceiver();
			IntentFilter filter = mHandsetEventReceiver.getIntentFilter();
			mContext.getApplicationContext().registerReceiver(mHandsetEventReceiver, filter);
		} catch (Exception e) {
			if (DebugUtils.ERROR_LOG) {
				Log.e(LOG_TAG, "startHandsetEventReceiver(): " + e, e);
			}
		}
	}

	/**
	 * ブロードキャストレシーバを停止する
	 */
	private void stopHandsetEventReceiver() {
		if (mHandsetEventReceiver != null) {
			try {
				mContext.getApplicationContext().unregisterReceiver(mHandsetEventReceiver);
			} catch (Exception e) {
				if (DebugUtils.ERROR_LOG) {
					Log.e(LOG_TAG, LOG_NAME + "stopHandsetEventReceiver(): " + e, e);
				}
			} finally {
				// Cleared even if unregistering throws, so the next start registers a new
				// receiver.
				mHandsetEventReceiver = null;
			}
		}
	}

	@SuppressWarnings("serial")
	private class BeaconPool extends HashMap<UUID, ArrayList<ParsedBeaconData>> {
		@Override
		public synchronized void clear() {
			super.clear();
		}

		synchronized void add(final ParsedBeaconData data) {
			final UUID proximityUuid = data.mProximityUuid;
			final ArrayList<ParsedBeaconData> dataList = get(proximityUuid);
			if (dataList == null) {
				ArrayList<ParsedBeaconData> items = new ArrayList<ParsedBeaconData>();
				items.add(data);
				put(proximityUuid, items);
			} else {
				// indexOf relies on ParsedBeaconData.equals. An equal entry is updated in place
				// rather than added again.
				final int ordinal = dataList.indexOf(data);
				if (ordinal < 0) {
					dataList.add(data);
				} else {
					dataList.get(ordinal).update(data);
				}
			}
		}

		synchronized void sweep(final long current) {
			// LeScan開始から一定時間経ってもスキャンが更新されていなければ再起動を要求する
			boolean externRequestSubmited = false;
			long sweepLeScanInterval = -1;
			// Example: with threshold S, if the scan was last started at least S ago,
			// sweepLeScanInterval becomes S. Any beacon then unheard for more than S queues one
			// restart. A sweep queues at most one restart, and none while one is already queued.
			if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen && mScanning && mWrapper != null) {
				long actual = -1;
				long supposed = SdkConfig.getLeScanCallbackTimeoutInSweep(mServiceUuidSeen);
				actual = mWrapper.getElapsedFromLastLeScan();
				if (supposed <= actual) {
					sweepLeScanInterval = supposed;
				}
			}
			ArrayList<UUID> uuidToRemove = null;
			for (UUID uuid : keySet()) {
				ArrayList<ParsedBeaconData> dataList = get(uuid);
				if (dataList != null) {
					// 走査中に削除するためIteratorを使う
					Iterator<ParsedBeaconData> iterator = dataList.iterator();
					while (iterator.hasNext()) {
						final ParsedBeaconData data = iterator.next();
						final long elapsedTime = current - data.getScanTime();
						// An entry older than the expiry time is removed. A newer entry that is
						// past the proximity timeout keeps its place but loses its history. Both
						// limits depend on mServiceUuidSeen.
						if (SdkConfig.BEACON_EXPIRED_TIME(mServiceUuidSeen) < elapsedTime) {
							iterator.remove();
						} else if (SdkConfig.BEACON_PROXIMITY_TIMEOUT(mServiceUuidSeen) < elapsedTime) {
							// 接近状態のタイムアウトした
							data.clearHistory();
						}
						// Entries just removed still count toward the restart check above.
						if (!NOT_LESCAN_RECOVERY && mServiceUuidSeen && !externRequestSubmited
								&& (0 <= sweepLeScanInterval) && (sweepLeScanInterval < elapsedTime)
								&& !mHandler.hasMessages(MSG_LESCAN_RESTART_IN_SWEEP)) {
							externRequestSubmited = true;
							mHandler.sendEmptyMessage(MSG_LESCAN_RESTART_IN_SWEEP);
						}
					}
					if (dataList.isEmpty()) {
						if (uuidToRemove == null) {
							uuidToRemove = new ArrayList<UUID>();
						}
						uuidToRemove.add(uuid);
					}
				}
			}
			// Empty lists are removed only after the loop, because removing map keys while
			// iterating keySet would throw ConcurrentModificationException.
			if (uuidToRemove != null) {
				for (UUID id : uuidToRemove) {
					remove(id);
				}
			}
		}

		synchronized boolean hasBeacon(final BeaconId beaconId) {
			// A null ID asks whether any beacon at all is held. Otherwise only entries under that
			// UUID that the ID covers count.
			if (beaconId == null) {
				return !isEmpty();
			}
			final ArrayList<ParsedBeaconData> dataList = get(beaconId.mProximityUuid);
			if (dataList != null) {
				for (ParsedBeaconData data : dataList) {
					if (beaconId.covers(data)) {
						return true;
					}
				}
			}
			return false;
		}

		synchronized ArrayList<Beacon> getBeacons(final BeaconId beaconId) {
			ArrayList<Beacon> list = new ArrayList<Beacon>();
			// A null ID returns an empty list, unlike hasBeacon. Each match is wrapped in a new
			// Beacon.
			if (beaconId == null) {
				return list;
			}
			final ArrayList<ParsedBeaconData> dataList = get(beaconId.mProximityUuid);
			if (dataList != null) {
				for (ParsedBeaconData data : dataList) {
					if (beaconId.covers(data)) {
						list.add(new Beacon(data));
					}
				}
			}
			return list;
		}
	}

	/**
	 * Called after each add and after a sweep. It keeps exactly one timer running while the pool
	 * holds beacons and none while it is empty.
	 */
	private void switchTimer() {
		if (!mBeaconPool.isEmpty()) {
			if (mExpireTask == null) {
				mExpireTask = new BeaconExpireTask();
				mExpireTask.start();
			}
		} else if (mExpireTask != null) {
			mExpireTask.stop();
			mExpireTask = null;
		}
	}

	/**
	 * Both queries read the pool under its lock, and the pool is empty whenever the scan is
	 * stopped.
	 */
	boolean hasBeacon(final BeaconId beaconId) {
		return mBeaconPool.hasBeacon(beaconId);
	}

	ArrayList<Beacon> getBeacons(final BeaconId beaconId) {
		return mBeaconPool.getBeacons(beaconId);
	}

}
