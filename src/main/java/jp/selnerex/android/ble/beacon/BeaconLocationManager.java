/*
 * Gives Bluetooth LE beacon region monitoring, one-shot region state requests and ranging to any
 * number of BeaconLocationManager instances, which all share one process-wide Agent. Public calls
 * update the Agent's pools under locks and post request messages to AgentHandler, which runs on a
 * dedicated looper thread (or the main looper as a fallback). The handler starts and stops
 * ScanWorker filters, applies scan results and timed sweeps to the monitor and range records, and
 * sends callbacks to the listeners of managers it holds only through weak references. Monitor
 * records are shared by all managers, while range records are kept per manager. Managers that are
 * garbage collected are dropped through reference queues, which a sweep request posted from
 * finalize drains.
 */
package jp.selnerex.android.ble.beacon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.selnerex.android.ble.beacon.BeaconRegion.RegionState;

/**
 * Thin per-caller front end: each instance gets its own listener and its own ranged regions, but
 * every call is forwarded to the single shared Agent.
 */
public final class BeaconLocationManager {

	/**
	 * Created lazily by getAgent under the class lock and never replaced, so the Context passed to
	 * the first constructor is the one the scan worker keeps.
	 */
	private static Agent sAgent;
	/**
	 * Written by setListener on the caller's thread and read by the Agent's handler thread. Null
	 * means this manager gets no callbacks and is not in the monitoring listener list.
	 */
	private BeaconLocationListener mListener;


	/**
	 * Wraps the nonzero code a scan worker reported, or ERROR_OTHER when starting a scan threw.
	 * The code is passed through as is, so listeners may see values other than these three
	 * constants.
	 */
	public static class Error {
		public static final int ERROR_OTHER =  -1;
		public static final int ERROR_BLUETOOTH_OFF =  -2;
		public static final int ERROR_TIMEOUT =  -3;

		private final int mCode;

		Error(int code) {
			mCode = code;
		}

		public int getErrorCode() {
			return mCode;
		}
	}


	public static class Config {

		Config() {
		}


		public static void setLogEnabled(boolean enabled) {
			DebugUtils.setEnabledMinimalLog(enabled);
		}
	}


	// ----- for instance -----
	private static final String LOG_TAG = "BeaconSdk";
	private static final String sLOG_NAME = BeaconLocationManager.class.getSimpleName() + ".-.";
	private static final boolean DEBUG = false;
	private static final boolean VERBOSE = false || DEBUG;
	/**
	 * Instance counter starting at 0, so the first manager gets number 1. It only feeds LOG_NAME
	 * and mString.
	 */
	private static int sId = 0;

	private final int mId;
	private final String mString;
	private final String LOG_NAME;

	private Agent mAgent;


	/**
	 * Fails fast with a RuntimeException when the device lacks the BLE feature, before the shared
	 * Agent is touched. The Agent is built from the application context so that it does not keep
	 * the caller's own Context.
	 */
	public BeaconLocationManager(Context context) {
		mId = ++sId;
		LOG_NAME = BeaconLocationManager.class.getSimpleName() + "." + mId + ".";
		mString = super.toString() + "[" + mId + "]";

		if(!isBluetoothLeAvailable(context)) {
			throw new RuntimeException("Bluetooth LE not available");
		}
		mAgent = getAgent(context.getApplicationContext());
	}


	@Override
	public String toString() {
		return super.toString();
	}


	public static boolean isRegionMonitoringAvailable(Context context) {
		return isBluetoothLeAvailable(context);
	}


	public static boolean isRangingAvailable(Context context) {
		return isBluetoothLeAvailable(context);
	}


	private static boolean isBluetoothLeAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}


	/**
	 * Membership in the monitoring listener list changes asynchronously on the handler. Clearing
	 * the listener of the last listening manager makes the handler stop every monitored region.
	 * For example, one manager monitoring two regions that calls setListener(null) queues two
	 * REQ_STOP_MON messages.
	 */
	public void setListener(BeaconLocationListener listener) {
		mListener = listener;
		mAgent.setListeningManagers(this, (null != mListener));
	}


	/**
	 * Passes region.clone() to the Agent, while the stop call passes the caller's own region,
	 * which is only used for its identifier.
	 */
	public void startMonitoringForRegion(BeaconRegion region) {
		mAgent.startMonitor((BeaconRegion) region.clone());
	}


	public void stopMonitoringForRegion(BeaconRegion region) {
		mAgent.stopMonitor(region);
	}


	/**
	 * Range records are stored per manager, so two managers ranging the same identifier keep
	 * separate records and separate callbacks.
	 */
	public void startRangingBeaconsInRegion(BeaconRegion region) {
		mAgent.startRange(this, (BeaconRegion) region.clone());
	}


	public void stopRangingBeaconsInRegion(BeaconRegion region) {
		mAgent.stopRange(this, region);
	}


	/**
	 * The answer arrives as notifyDeterminedStateForRegion on every listening manager, not only
	 * this one, because state callbacks fan out over the monitoring listener list.
	 */
	public void requestStateForRegion(BeaconRegion region) {
		mAgent.requestState(this, (BeaconRegion) region.clone());
	}


	/**
	 * The monitor pool is shared, so this returns the regions started by all managers.
	 */
	public Set<BeaconRegion> getMonitoredRegions() {
		return mAgent.getMonitoredRegions();
	}


	public Set<BeaconRegion> getRangedRegions() {
		return mAgent.getRangedRegions(this);
	}


	/**
	 * Synchronized on the class so that concurrent first constructions still create a single
	 * Agent.
	 */
	private static synchronized Agent getAgent(Context context) {
		if(null == sAgent) {
			sAgent = new Agent(context);
		}
		return sAgent;
	}


	/**
	 * Reads mListener into a local once, so a concurrent setListener(null) between the null check
	 * and the call cannot cause a NullPointerException. Listener exceptions are logged and
	 * swallowed so that they do not escape into the handler's message loop.
	 */
	private void failedRanging(BeaconRegion region, Error error) {
		BeaconLocationListener listener = mListener;
		if(null != listener) {
			try {
				listener.failedRangingBeaconsInRegion(BeaconLocationManager.this, region, error);
			} catch(Exception e) {
				if(DebugUtils.ERROR_LOG) {
					Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
				}
			}
		}
	}


	/**
	 * Returns false only when the listener threw.
	 */
	private boolean notifyRangeBeaconsInRegion(BeaconLocationListener listener, ArrayList<Beacon> beacons, BeaconRegion region) {
		boolean result = true;

		try {
			listener.notifyRangeBeaconsInRegion(BeaconLocationManager.this, beacons, region);
		} catch(Exception e) {
			if(DebugUtils.ERROR_LOG) {
				Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
			}
			result = false;
		}
		return result;
	}


	/**
	 * Runs after this manager becomes unreachable. It posts REQ_MGR_SWEEP so the handler drains
	 * the reference queues of collected managers, removing their listening entries and their range
	 * records.
	 */
	@Override
	protected void finalize() throws Throwable {
		mListener = null;
		if(null != mAgent) {
			mAgent.sweepManager();
			mAgent = null;
		}
		super.finalize();
	}


	// ----- for static -----
	private static final class Agent {

		private static final String LOG_NAME = Agent.class.getSimpleName() + ".";

		/**
		 * REQ_* codes are posted by the public Agent methods, and RES_* codes by the scan callback
		 * or by the handler itself. All of them are handled on the agent looper in
		 * AgentHandler.handleMessage.
		 */
		private static final int REQ_START_MON = 1;
		private static final int REQ_STOP_MON = 3;
		private static final int REQ_START_RNG = 4;
		private static final int REQ_STOP_RNG = 5;
		private static final int REQ_GET_STATE = 6;
		private static final int REQ_CHECK_STATE = 7;
		private static final int REQ_MGR_ADD = 15;
		private static final int REQ_MGR_REMOVE = 16;
		private static final int REQ_MGR_SWEEP = 17;
 		private static final int RES_SWEEP = 10;
		private static final int RES_UPDATE = 9;
		private static final int RES_ON_DISPLAY = 13;
		private static final int RES_ERROR = 14;

		private final ScanWorker mWorker;
		private final AgentHandler mHandler;
		/**
		 * Managers that have a listener. Every monitoring, enter, exit and state callback fans out
		 * over this list. It is only modified by handler messages.
		 */
		private final ListeningManagerList mMonitoringMgrs = new ListeningManagerList(1);	// for monitoring callback
		/**
		 * Keyed by region identifier and shared by all managers, so starting monitoring of an
		 * identifier that is already present replaces the earlier record.
		 */
		private final MonitorInfoPool mMonitorInfos = new MonitorInfoPool();				// for monitoring
		/**
		 * Pending one-shot state requests. Each record is removed once it is answered by a
		 * sighting, by a timeout or by a failure.
		 */
		private final ReqStateInfoPool mReqStateInfos = new ReqStateInfoPool();			// for request state
		/**
		 * Range records grouped per manager, each group keyed by region identifier.
		 */
		private final RangeInfoPool mRangeInfos = new RangeInfoPool();						// for ranging

		/**
		 * Longest time, in ms, the constructor waits for the looper thread to publish its Looper.
		 */
		private static final long TIMEOUT_CREATE_HANDLER = 500L;
		private static final long REGION_REQUEST_STATE_TIMEOUT = SdkConfig.REGION_REQUEST_STATE_TIMEOUT;
		private static final long MONITORING_EXPIRATION_TIMEOUT = SdkConfig.MONITORING_EXPIRATION_TIMEOUT;


		/**
		 * If the looper thread does not publish its Looper within 500 ms, or the wait is
		 * interrupted, the handler falls back to the main looper, and all agent work then runs on
		 * the UI thread.
		 */
		Agent(Context context) {
			Looper workerLooper = LooperThread.createLooper(TIMEOUT_CREATE_HANDLER);
			Looper looper = (null != workerLooper) ? workerLooper : Looper.getMainLooper();
			mHandler = new AgentHandler(looper);
			// The worker receives this handler. Per the note on sweepOnHandler, the worker's own
			// handler is built on the same looper, so its callbacks run on this thread.
			mWorker = new ScanWorker(context, new BeaconScanCallback(), mHandler);
		}


		/**
		 * Serializes all scan control and callback delivery on one looper thread. Pool reads and
		 * writes done here still take the pools' own locks, because the public Agent methods
		 * change the pools from caller threads.
		 */
		private class AgentHandler extends Handler {

			AgentHandler(Looper looper) {
				super(looper);
			}


			/**
			 * Puts the error code in arg1 and the region in obj. The message is queued even when
			 * called on the handler thread, so handling is deferred to a later turn of the loop.
			 */
			void postResponse(final int type, BeaconRegion region, int errorCode) {
				sendMessage(obtainMessage(type, errorCode, 0, region));
			}


			@Override
			public void handleMessage(Message msg) {
				// REQ_STOP_MON and REQ_STOP_RNG both go to stopScan, which keeps the worker filter
				// while any pool still holds an equal BeaconId.
				switch(msg.what) {
				case REQ_MGR_SWEEP:
					sweepManagerOnHandler();
					break;
				case REQ_START_MON:
					startMonitorOnHandler((MonitorInfo) msg.obj);
					break;
				case REQ_STOP_MON:
					stopScan((BeaconId) msg.obj);
					break;
				case REQ_START_RNG:
					startRangeOnHandler((RangeInfo) msg.obj);
					break;
				case REQ_STOP_RNG:
					stopScan((BeaconId) msg.obj);
					break;
				case REQ_GET_STATE:
					reqStateOnHandler((BeaconRegion) msg.obj);
					break;
				case REQ_CHECK_STATE:
					checkStateOnHandler((MonitorInfo) msg.obj);
					break;
				case RES_UPDATE:
					updateBeaconDataOnHandler((ParsedBeaconData) msg.obj);
					break;
				case RES_ERROR:
					BeaconRegion region = (BeaconRegion) msg.obj;
					notifyErrorOnHandler(region, msg.arg1);
					break;
				case RES_SWEEP:
				case RES_ON_DISPLAY:
					sweepOnHandler();
					break;
				case REQ_MGR_ADD:
					addListeningManager((BeaconLocationManager) msg.obj);
					break;
				case REQ_MGR_REMOVE:
					removeListeningManager((BeaconLocationManager) msg.obj);
					break;
				default:
					break;
				}
			}


			// cleanup of managers that have been garbage collected
			private void sweepManagerOnHandler() {
				// Range-queue refs are passed to stopRangingAll, which removes that manager's
				// group by ref identity. Monitor-queue refs are removed from the listener list,
				// which may stop all monitoring when the list becomes empty.
				Reference<? extends BeaconLocationManager> ref;
				while((ref = mRangeInfos.mRemovedMgrsRan.poll()) != null) {
					stopRangingAll((ManagerRef) ref);
				}
				while((ref = mMonitoringMgrs.mRemovedMgrsMon.poll()) != null) {
					removeListeningManager((ManagerRef) ref);
				}
			}


			// error notification
			private void notifyErrorOnHandler(BeaconRegion region, int errorCode) {
				// Fails every monitored and every ranged region, not only the one in the message;
				// the region argument is only logged. startScan posts RES_ERROR with a null
				// region, so one worker failure later fails all remaining regions.
				if(DebugUtils.MINIMAL_LOG) {
					Log.i(LOG_TAG, LOG_NAME + "AgentHandler.notifyErrorOnHandler(" + region + ", " + errorCode + ")");
				}

				Error error = new Error(errorCode);
				// Iterates over a copy, because stopMonitor removes entries from the pool during
				// the loop.
				ArrayList<MonitorInfo> monInfos = new ArrayList<MonitorInfo>(mMonitorInfos.getMonitorInfoList());
				for(MonitorInfo info : monInfos) {
					BeaconRegion reg = info.mRegion;
					stopMonitor(reg);
					failedMonitoring(reg, error);
				}

				ArrayList<RangeInfo> rangeInfos = new ArrayList<RangeInfo>();
				for(RangeInfoPoolInternal internal : mRangeInfos.getRangeInfoList()) {
					rangeInfos.addAll(internal.values());
				}
				// Ranged records whose manager has been collected are skipped and stay in the pool
				// until the reference-queue sweep removes them.
				for(RangeInfo info : rangeInfos) {
					if(null == info) {
						continue;
					}
					BeaconLocationManager manager = info.mMgrRef.get();
					if(null != manager) {
						BeaconRegion reg = info.mRegion;
						stopRange(manager, reg);
						manager.failedRanging(info.mRegion, error);
					}
				}
			}


			// scan request(s)
			private void startMonitorOnHandler(MonitorInfo info) {
				// Drops the request when the identifier was removed by stopMonitor before this
				// message ran.
				if(null == info) {
					return;
				}

				String key = info.mRegion.getIdentifier();
				if(!mMonitorInfos.containsIdentifier(key)) {
					return;
				}

				int errorCode;
				try {
					errorCode = startScan(info);
					// On success, the record is checked after REGION_REQUEST_STATE_TIMEOUT. If no
					// sighting has moved it out of Unknown by then, checkStateOnHandler declares
					// it Outside.
					if(0 == errorCode) {
						notifyStartedMonitoring(info.mRegion);
						// error check
						Message msg = obtainMessage(REQ_CHECK_STATE, info);
						sendMessageDelayed(msg, REGION_REQUEST_STATE_TIMEOUT);
						return;
					}
				} catch(Exception e) {
					if(DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "AgentHandler.startMonitorOnHandler - faile.1d", e);
					}
					errorCode = Error.ERROR_OTHER;
				}

				// if execute here, it should be some fail or abnormal state was detected.
				try {
					// The failure callback goes to every listening manager, and the record is then
					// removed so that getMonitoredRegions no longer reports it.
					failedMonitoring(info.mRegion, new Error(errorCode));
					mMonitorInfos.removeIdentifier(info.mRegion.getIdentifier());
				} catch(Exception e) {
					if(DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "AgentHandler.startMonitorOnHandler - failed.2", e);
					}
				}
			}


			private void startRangeOnHandler(RangeInfo info) {
				if(null == info || null == info.mRegion) {
					return;
				}

				// containsInfo is false when the manager has been collected or its identifier was
				// removed by stopRange, so stale start requests start no scan.
				if(!Agent.this.mRangeInfos.containsInfo(info)) {
					return;
				}

				int errorCode;
				try {
					errorCode = startScan(info);
					if(0 == errorCode) {
						return;
					}
				} catch(Exception e) {
					if(DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "AgentHandler.startRangeOnHandler - faile.1", e);
					}
					errorCode = Error.ERROR_OTHER;
				}

				// if execute here, it should be some fail or abnormal state was detected.
				try {
					BeaconLocationManager manager = info.mMgrRef.get();
					if(null != manager) {
						manager.failedRanging(info.mRegion, new Error(errorCode));
						Agent.this.mRangeInfos.removeRangedRegion(manager, info.mRegion.getIdentifier());
					}
				} catch(Exception e) {
					if(DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "AgentHandler.startRangeOnHandler - failed.2", e);
					}
				}
			}


			// request state (internal monitoring)
			private void reqStateOnHandler(BeaconRegion region) {
				MonitorInfo info = null;
				try {
					// addReqState returns null while an equal region already has a pending
					// request. No second scan is started, and the pending request's answer reaches
					// all listeners anyway.
					info = addReqState(region);
					if(null != info) {
						int errorCode = startScan(info);
						if(0 == errorCode) {
							// error check
							Message msg = obtainMessage(REQ_CHECK_STATE, info);
							sendMessageDelayed(msg, REGION_REQUEST_STATE_TIMEOUT);
							return;
						}
					}
				} catch(Exception e) {
					if(DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "AgentHandler.reqStateOnHandler - failed.1", e);
					}
				}
				// Reached on scan failure or exception. Unknown is reported, and the filter is
				// stopped only if the record was still pending, so it is not removed twice.
				if(null != info) {
					try {
						notifyDeterminedRegionState(region, RegionState.Unknown);
						if(mReqStateInfos.removeRequestingInfo(info)) {
							stopScan(info);
						}
					} catch(Exception e) {
						if(DebugUtils.ERROR_LOG) {
							Log.w(LOG_TAG, LOG_NAME + "AgentHandler.reqStateOnHandler - failed.2", e);
						}
					}
				}
			}


			// checking for an error
			private void checkStateOnHandler(MonitorInfo info) {
				// Runs after the timeout for both request-state and monitor records, and acts only
				// if the record never left Unknown. A pending request record is answered Outside
				// and its scan is stopped. Otherwise the current monitor record with that
				// identifier is looked up, since startMonitor may have replaced the one in the
				// message, and it is set Outside. If stopMonitor removed the identifier, nothing
				// is reported.
				try {
					if(RegionState.Unknown == info.mRegionState) {
						if(mReqStateInfos.removeRequestingInfo(info)) {
							notifyDeterminedRegionState(info.mRegion, RegionState.Outside);
							stopScan(info);
						} else {
							if(mMonitorInfos.containsIdentifier(info.mRegion.getIdentifier())) {
								MonitorInfo update = mMonitorInfos.getMonitorInfo(info.mRegion.getIdentifier());
								if(update != info) {
									info = update;
								}
								info.mRegionState = RegionState.Outside;
								notifyDeterminedRegionState(info.mRegion, RegionState.Outside);
							}
						}
					}
				} catch(Exception e) {
					if(DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "AgentHandler.checkStateOnHandler - failed", e);
					}
				}
			}


			/**
			 * Zero means success. Any other value also posts RES_ERROR, so the caller's own
			 * failure handling is followed later by notifyErrorOnHandler.
			 */
			private int startScan(BeaconId info) {
				int errorCode = mWorker.startScan(info);
				if(0 != errorCode) {
					postResponse(RES_ERROR, null, errorCode);
				}
				return errorCode;
			}


			/**
			 * Keeps the worker filter while another record still uses an equal BeaconId. For
			 * example, when the same region is both monitored and ranged, stopping ranging leaves
			 * the scan running for monitoring.
			 */
			private void stopScan(BeaconId info) {
				if(DebugUtils.MINIMAL_LOG) {
					Log.i(LOG_TAG, LOG_NAME + "AgentHandler.stopScan(" + info + ")");
				}

				if(!isFilterConditionAlive(info)) {
					mWorker.stopScan(info);
				}
			}


			// beacon scan information update
			private void updateBeaconDataOnHandler(ParsedBeaconData data) {
				// MonitorInfo.update only moves records into Inside, so no EXITED callback can
				// come from this path. An ENTERED record falls through and also gets a
				// determined-state callback.
				ArrayList<MonitorInfo> list = mMonitorInfos.updateMonitoredRegion(data);
				if(null != list && !list.isEmpty()) {
					for(MonitorInfo info : list) {
						switch(info.mReservedCallback) {
						case MonitorInfo.CALLBACK_MON_ENTERED:
							notifyEntered(info.mRegion);
							// fall to CALLBACK_MON_DETERMINED
						case MonitorInfo.CALLBACK_MON_DETERMINED:
							notifyDeterminedRegionState(info.mRegion, info.mRegionState);
							info.resetReservedCallback();
							break;
						case MonitorInfo.CALLBACK_MON_EXITED:
						default:
							break;
						}
					}
				}
				// pickupInfos removes the matched records before stopScan runs. Without that,
				// isFilterConditionAlive would still find them and the filter would never stop.
				list = mReqStateInfos.pickupInfos(data);
				if(null != list && !list.isEmpty()) {
					for(MonitorInfo info : list) {
						stopScan(info);
						notifyDeterminedRegionState(info.mRegion, RegionState.Inside);
					}
				}
			}


			/**
			 * Also called directly from the scan worker's sweep callback, which runs on this
			 * handler's looper too: the worker's handler is built on it. The pools use their own locks.
			 */
			void sweepOnHandler() {
				// Example of the reschedule delay: with the current time at 10000 and the earliest
				// future expiration at 15000, nextCheck is 5000 ms. It stays Long.MAX_VALUE, and
				// nothing is posted, when no expiration lies ahead. A non-positive difference is
				// also turned into no reschedule.
				long currentTime = SdkConfig.elapsedRealtime();
				ArrayList<MonitorInfo> updated = mMonitorInfos.refresh(currentTime);
				ArrayList<RangeInfo> ranged = mRangeInfos.refresh(currentTime);
				long nextCheck = Long.MAX_VALUE;

				if(null != updated || null != ranged || (Long.MAX_VALUE != mMonitorInfos.mNextExpirationTime)) {
					nextCheck = mMonitorInfos.mNextExpirationTime;
					if(nextCheck < Long.MAX_VALUE) {
						nextCheck -= currentTime;
						if(0L >= nextCheck) {
							nextCheck = Long.MAX_VALUE;
						}
					}
				}
				// A delayed RES_SWEEP is posted only when mWorker.hasBeacon(null) is false and a
				// future expiration exists.
				if(!mWorker.hasBeacon(null) && (nextCheck < Long.MAX_VALUE)) {
					sendEmptyMessageDelayed(RES_SWEEP, nextCheck);
				}

				// notifications
				if(null != updated) {
					if(DebugUtils.MINIMAL_LOG) {
						Log.i(LOG_TAG, LOG_NAME + "sweepOnHandler() - updated " + updated.size());
					}
					for(MonitorInfo info : updated) {
						switch(info.mReservedCallback) {
						case MonitorInfo.CALLBACK_MON_ENTERED:
							notifyEntered(info.mRegion);
							// fall to CALLBACK_MON_DETERMINED
						case MonitorInfo.CALLBACK_MON_DETERMINED:
							notifyDeterminedRegionState(info.mRegion, info.mRegionState);
							info.resetReservedCallback();
							break;
						case MonitorInfo.CALLBACK_MON_EXITED:
							notifyExited(info.mRegion);
							notifyDeterminedRegionState(info.mRegion, info.mRegionState);
							info.resetReservedCallback();
							break;
						default:
							break;
						}
					}
				}
				// Range results go only to managers that are still reachable and have a listener.
				// Records of other managers are still refreshed in the pool.
				if(null != ranged) {
					if(DebugUtils.MINIMAL_LOG) {
						Log.i(LOG_TAG, LOG_NAME + "sweepOnHandler() - ranged " + ranged.size());
					}
					for(RangeInfo info : ranged) {
						BeaconLocationManager manager = info.mMgrRef.get();
						if(null == manager) {
							continue;
						}
						BeaconLocationListener listener = manager.mListener;
						if(null != listener) {
							manager.notifyRangeBeaconsInRegion(listener, info.mBeacons, info.mRegion);
						}
					}
				}
			}


			/**
			 * Sends the started callback to every listening manager, not only the one that asked.
			 * Like the four methods below, it skips collected managers, reads each mListener once
			 * and swallows listener exceptions. It can iterate without a lock because
			 * mMonitoringMgrs is only modified by messages on this same thread.
			 */
			private void notifyStartedMonitoring(BeaconRegion region) {
				for(ManagerRef ref : mMonitoringMgrs) {
					BeaconLocationManager manager = ref.get();
					if(null == manager) {
						continue;
					}
					BeaconLocationListener listener = manager.mListener;
					if(null != listener) {
						try {
							listener.notifyStartedMonitoringForRegion(manager, region);
						} catch(Exception e) {
							if(DebugUtils.ERROR_LOG) {
								Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
							}
						}
					}
				}
			}


			private void failedMonitoring(BeaconRegion region, Error error) {
				for(ManagerRef ref : mMonitoringMgrs) {
					BeaconLocationManager manager = ref.get();
					if(null == manager) {
						continue;
					}
					BeaconLocationListener listener = manager.mListener;
					if(null != listener) {
						try {
							listener.failedMonitoringForRegion(manager, region, error);
						} catch(Exception e) {
							if(DebugUtils.ERROR_LOG) {
								Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
							}
						}
					}
				}
			}


			private void notifyDeterminedRegionState(BeaconRegion region, RegionState state) {
				for(ManagerRef ref : mMonitoringMgrs) {
					BeaconLocationManager manager = ref.get();
					if(null == manager) {
						continue;
					}
					BeaconLocationListener listener = manager.mListener;
					if(null != listener) {
						try {
							listener.notifyDeterminedStateForRegion(manager, state, region);
						} catch(Exception e) {
							if(DebugUtils.ERROR_LOG) {
								Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
							}
						}
					}
				}
			}


			private void notifyEntered(BeaconRegion region) {
				for(ManagerRef ref : mMonitoringMgrs) {
					BeaconLocationManager manager = ref.get();
					if(null == manager) {
						continue;
					}
					BeaconLocationListener listener = manager.mListener;
					if(null != listener) {
						try {
							listener.notifyEnterRegion(manager, region);
						} catch(Exception e) {
							if(DebugUtils.ERROR_LOG) {
								Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
							}
						}
					}
				}
			}


			private void notifyExited(BeaconRegion region) {
				for(ManagerRef ref : mMonitoringMgrs) {
					BeaconLocationManager manager = ref.get();
					if(null == manager) {
						continue;
					}
					BeaconLocationListener listener = manager.mListener;
					if(null != listener) {
						try {
							listener.notifyExitRegion(manager, region);
						} catch(Exception e) {
							if(DebugUtils.ERROR_LOG) {
								Log.e(LOG_TAG, LOG_NAME + "- caught " + e, e);
							}
						}
					}
				}
			}
		}


		// weak reference to a manager; enqueued once the manager has been garbage collected
		private static class ManagerRef extends WeakReference<BeaconLocationManager> {

			public ManagerRef(BeaconLocationManager referent, ReferenceQueue<BeaconLocationManager> removedMgrs) {
				super(referent, removedMgrs);
			}


			@Override
			public String toString() {
				return super.toString();
			}
		}


		/**
		 * update and notifyError post messages, so that work happens on a later turn of the loop.
		 * sweep calls sweepOnHandler directly, relying on the worker's callbacks running on this
		 * looper.
		 */
		private class BeaconScanCallback implements IScanCallback {
			private final String LOG_NAME = BeaconScanCallback.class.getSimpleName() + ".";

			@Override
			public void update(ParsedBeaconData data) {
				Agent.this.mHandler.sendMessage(Agent.this.mHandler.obtainMessage(RES_UPDATE, data));
			}


			@Override
			public void sweep() {
				Agent.this.mHandler.sweepOnHandler();
			}


			@Override
			public void notifyError(BeaconRegion region, int errorCode) {
				Agent.this.mHandler.postResponse(RES_ERROR, region, errorCode);
			}


			@Override
			public void notifyOnDisplay() {
				if(DebugUtils.MINIMAL_LOG) {
					Log.i(LOG_TAG, LOG_NAME + "notifyOnDisplay()");
				}

				// The on-display sweep is skipped when nothing is monitored, since ranging alone
				// needs no state refresh.
				if(!mMonitorInfos.isEmpty()) {
					Agent.this.mHandler.sendEmptyMessage(RES_ON_DISPLAY);
				}
			}
		}


		/**
		 * Duplicates are rejected by comparing referents by identity. Each ref added here is
		 * registered in mRemovedMgrsMon, which sweepManagerOnHandler drains.
		 */
		private class ListeningManagerList extends ArrayList<ManagerRef> {
			final ReferenceQueue<BeaconLocationManager> mRemovedMgrsMon = new ReferenceQueue<BeaconLocationManager>();


			public ListeningManagerList(int capacity) {
				super(capacity);
			}


			private boolean containsManager(BeaconLocationManager manager) {
				try {
					for(ManagerRef ref : this) {
						if(null != ref && (ref.get() == manager)) {
							return true;
						}
					}
				} catch(Exception e) {
					if(DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "ListeningManagerList.containsManager(" + manager + "): " + e);
					}
				}
				return false;
			}


			boolean addManager(BeaconLocationManager manager) {
				if(null != manager && !containsManager(manager)) {
					add(new ManagerRef(manager, mRemovedMgrsMon));
					return true;
				}
				return false;
			}


			/**
			 * Removes only the first ref whose referent is this manager, and returns true only
			 * when one was found.
			 */
			boolean removeManager(BeaconLocationManager manager) {
				if(null != manager) {
					try {
						Iterator<ManagerRef> iterator = iterator();
						while(iterator.hasNext()) {
							ManagerRef ref = iterator.next();
							if(null != ref && (ref.get() == manager)) {
								iterator.remove();
								return true;
							}
						}
					} catch(Exception e) {
						if(DebugUtils.ERROR_LOG) {
							Log.w(LOG_TAG, LOG_NAME + "ListeningManagerList.removeManager(" + manager + "): " + e);
						}
					}
				}
				return false;
			}


			/**
			 * Matches the ref object itself, because the referent of a swept ref is already
			 * cleared and cannot be compared.
			 */
			boolean removeManager(ManagerRef ref) {
				try {
					Iterator<ManagerRef> iterator = iterator();
					while(iterator.hasNext()) {
						ManagerRef rf = iterator.next();
						if(rf == ref) {
							iterator.remove();
							return true;
						}
					}
				} catch(Exception e) {
					if(DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "ListeningManagerList.removeManager(" + ref + "): " + e);
					}
				}
				return false;
			}
		}


		private void addListeningManager(BeaconLocationManager manager) {
			mMonitoringMgrs.addManager(manager);
		}


		/**
		 * When the last listening manager leaves, stopMonitoringAll clears every monitor record
		 * and queues its stop. Request-state and range records are left alone.
		 */
		private void removeListeningManager(BeaconLocationManager manager) {
			if(mMonitoringMgrs.removeManager(manager)) {
				// whether cancel all scanning, if no manager were listening
				if(0 >= mMonitoringMgrs.size()) {
					stopMonitoringAll();
				}
			}
		}


		private void removeListeningManager(ManagerRef ref) {
			if(mMonitoringMgrs.removeManager(ref)) {
				// whether cancel all scanning, if no manager were listening
				if(0 >= mMonitoringMgrs.size()) {
					stopMonitoringAll();
				}
			}
		}


		/**
		 * Posting instead of changing the list directly keeps the list confined to the handler
		 * thread. It also keeps the change ordered with other requests from the same caller.
		 */
		synchronized void setListeningManagers(BeaconLocationManager manager, boolean isListening) {
			if(null == manager) {
				return;
			}
			if(isListening) {
				mHandler.sendMessage(mHandler.obtainMessage(REQ_MGR_ADD, 0, 0, manager));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(REQ_MGR_REMOVE, 0, 0, manager));
			}
		}


		synchronized void sweepManager() {
			mHandler.sendEmptyMessage(REQ_MGR_SWEEP);
		}


		/**
		 * Holds one region's Unknown, Inside or Outside state. mReservedCallback names the
		 * callback due after a change, and the notifier clears it. The initial expiration is
		 * creation time plus REGION_REQUEST_STATE_TIMEOUT, so a region never sighted can turn
		 * Outside on a sweep after that time.
		 */
		private static class MonitorInfo extends BeaconId {
			private static final int CALLBACK_MON_DETERMINED = 2;
			private static final int CALLBACK_MON_ENTERED = 3;
			private static final int CALLBACK_MON_EXITED = 4;

			final BeaconRegion mRegion;
			RegionState mRegionState = RegionState.Unknown;
			private long mExpirationTime;
			int mReservedCallback = 0x00;

			public MonitorInfo(BeaconRegion region) {
				super(region.getUuid(), region.getMajor(), region.getMinor());
				mRegion = region;
				mExpirationTime = SdkConfig.elapsedRealtime() + REGION_REQUEST_STATE_TIMEOUT;
			}


			@Override
			public String toString() {
				return super.toString();
			}


			/**
			 * Acts only when not already Inside and the data is covered by this record's id.
			 * Entering from Outside gives ENTERED if the region asks for entry notices, otherwise
			 * DETERMINED; leaving Unknown always gives DETERMINED. The max keeps the expiration
			 * from moving earlier. For example, an expiration of 12000 and a scan time of 20000
			 * give 20000 plus MONITORING_EXPIRATION_TIMEOUT.
			 */
			boolean update(ParsedBeaconData data) {
				if(RegionState.Inside != mRegionState) {
					if(covers(data)) {
						if(RegionState.Outside == mRegionState) {
							if(mRegion.getNotifyOnEntry()) {
								mReservedCallback = CALLBACK_MON_ENTERED;
							} else {
								mReservedCallback = CALLBACK_MON_DETERMINED;
							}
						} else {
							mReservedCallback = CALLBACK_MON_DETERMINED;
						}
						mRegionState = RegionState.Inside;
						mExpirationTime = Math.max(mExpirationTime, data.getScanTime() + MONITORING_EXPIRATION_TIMEOUT);
						return true;
					}
				}
				return false;
			}


			/**
			 * With a sighting, it extends the expiration and makes the same move into Inside as
			 * update. Without one, a record that is not Outside turns Outside once mExpirationTime
			 * is at or before current. For example, Inside with an expiration of 30000 and current
			 * 31000 becomes Outside, with EXITED when the region asks for exit notices. Returns
			 * true only on a state change.
			 */
			boolean refresh(long current, boolean isDetected) {
				if(isDetected) {
					mExpirationTime = Math.max(mExpirationTime, current + MONITORING_EXPIRATION_TIMEOUT);
					if(RegionState.Inside != mRegionState) {
						if(RegionState.Outside == mRegionState) {
							if(mRegion.getNotifyOnEntry()) {
								mReservedCallback = CALLBACK_MON_ENTERED;
							} else {
								mReservedCallback = CALLBACK_MON_DETERMINED;
							}
						} else {
							mReservedCallback = CALLBACK_MON_DETERMINED;
						}
						mRegionState = RegionState.Inside;
						return true;
					}
				} else {
					if((mExpirationTime <= current) &&
							(RegionState.Outside != mRegionState)) {
						if(RegionState.Inside == mRegionState) {
							if(mRegion.getNotifyOnExit()) {
								mReservedCallback = CALLBACK_MON_EXITED;
							} else {
								mReservedCallback = CALLBACK_MON_DETERMINED;
							}
						} else {
							mReservedCallback = CALLBACK_MON_DETERMINED;
						}
						mRegionState = RegionState.Outside;
						return true;
					}
				}
				return false;
			}

			void resetReservedCallback() {
				mReservedCallback = 0;
			}
		}


		/**
		 * Methods lock the pool itself, the same monitor that isFilterConditionAlive takes.
		 * pickupInfos removes the records it returns, so each request is answered once.
		 */
		private class ReqStateInfoPool extends ArrayList<MonitorInfo> {

			synchronized ArrayList<MonitorInfo> pickupInfos(ParsedBeaconData data) {
				ArrayList<MonitorInfo> result = null;
				if(!isEmpty()) {
					for (MonitorInfo info : this) {
						if (info.update(data)) {
							if(null == result) {
								result = new ArrayList<MonitorInfo>();
							}
							result.add(info);
						}
					}
					if(null != result) {
						removeAll(result);
					}
				}
				return result;
			}


			synchronized boolean addRequestingInfo(MonitorInfo info) {
				return add(info);
			}


			synchronized boolean removeRequestingInfo(MonitorInfo info) {
				return remove(info);
			}
		}


		/**
		 * mNextExpirationTime holds the earliest expiration later than the time of the last update
		 * or refresh, or Long.MAX_VALUE when there is none. It is left unchanged when the pool is
		 * empty.
		 */
		private class MonitorInfoPool extends HashMap<String,MonitorInfo> {
			private long mNextExpirationTime = Long.MAX_VALUE;


			private MonitorInfoPool() {
				super();
			}


			/**
			 * mMonitorInfos is this same pool. The result is {new} or {new, replaced}, which lets
			 * startMonitor stop the replaced record.
			 */
			synchronized MonitorInfo[] putMonitoredRegion(BeaconRegion region) {
				MonitorInfo info = new MonitorInfo(region);
				MonitorInfo prev = mMonitorInfos.put(region.getIdentifier(), info);
				return (null == prev) ? new MonitorInfo[] { info } : new MonitorInfo[]{ info, prev };
			}


			synchronized ArrayList<MonitorInfo> updateMonitoredRegion(ParsedBeaconData data) {
				ArrayList<MonitorInfo> result = null;
				if(!isEmpty()) {
					long nextExpirationTime = Long.MAX_VALUE;
					long currentTime = SdkConfig.elapsedRealtime();
					for (MonitorInfo info : values()) {
						if (info.update(data)) {
							if (null == result) {
								result = new ArrayList<MonitorInfo>();
							}
							result.add(info);
						}
						if (currentTime < info.mExpirationTime) {
							if (info.mExpirationTime < nextExpirationTime) {
								nextExpirationTime = info.mExpirationTime;
							}
						}
					}
					mNextExpirationTime = nextExpirationTime;
				}
				return result;
			}


			/**
			 * Asks mWorker.hasBeacon for each record while holding the pool lock. It returns null
			 * instead of an empty list when nothing changed.
			 */
			synchronized ArrayList<MonitorInfo> refresh(long current) {
				ArrayList<MonitorInfo> result = null;
				if(!isEmpty()) {
					long nextExpirationTime = Long.MAX_VALUE;
					for (MonitorInfo info : values()) {
						if (info.refresh(current, mWorker.hasBeacon(info))) {
							if (null == result) {
								result = new ArrayList<MonitorInfo>();
							}
							result.add(info);
						}
						if (current < info.mExpirationTime) {
							if (info.mExpirationTime < nextExpirationTime) {
								nextExpirationTime = info.mExpirationTime;
							}
						}
					}
					mNextExpirationTime = nextExpirationTime;
				}
				return result;
			}


			synchronized boolean containsIdentifier(String identifier) {
				return this.containsKey(identifier);
			}


			synchronized MonitorInfo removeIdentifier(String identifier) {
				return this.remove(identifier);
			}


			synchronized MonitorInfo getMonitorInfo(String identifier) {
				return get(identifier);
			}


			synchronized List<MonitorInfo> getMonitorInfoList() {
				return new ArrayList<MonitorInfo>(values());
			}
		}


		/**
		 * Keyed by ManagerRef identity. Every RangeInfo carries its own ref, but only the ref
		 * created with a manager's first range becomes the key. removeAllRangedRegion matches keys
		 * by identity, so a swept ref that is not a key finds nothing.
		 */
		private class RangeInfoPool extends HashMap<ManagerRef,RangeInfoPoolInternal> {

			final ReferenceQueue<BeaconLocationManager> mRemovedMgrsRan = new ReferenceQueue<BeaconLocationManager>();


			private RangeInfoPool() {
				super();
			}


			synchronized ManagerRef getManagerRef(BeaconLocationManager manager) {
				try {
					for (ManagerRef ref : this.keySet()) {
						if (ref.get() == manager) {
							return ref;
						}
					}
				} catch (Exception e) {
					if (DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "RangeInfoPool.getManagerRef(" + manager + "): " + e);
					}
				}
				return null;
			}


			/**
			 * Returns the removed group, or null when the ref is null or is not a key.
			 */
			synchronized RangeInfoPoolInternal removeAllRangedRegion(ManagerRef mgrRef) {
				if(null == mgrRef) {
					return null;
				}
				try {
					Iterator<ManagerRef> iterator = this.keySet().iterator();
					while (iterator.hasNext()) {
						ManagerRef ref = iterator.next();
						if (ref == mgrRef) {
							RangeInfoPoolInternal internal = get(ref);
							iterator.remove();
							return internal;
						}
					}
				} catch (Exception e) {
					if (DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "RangeInfoPool.removeAllRangedRegion(" + mgrRef + "): " + e);
					}
				}
				return null;
			}


			synchronized RangeInfo removeRangedRegion(BeaconLocationManager manager, String identifier) {
				ManagerRef mgrRef = this.getManagerRef(manager);
				if (null != mgrRef) {
					RangeInfoPoolInternal infos = this.get(mgrRef);
					if (null != infos) {
						return infos.remove(identifier);
					}
				}
				return null;
			}


			synchronized RangeInfoPoolInternal getRangeInfos(BeaconLocationManager manager) {
				try {
					for (ManagerRef ref : this.keySet()) {
						if (ref.get() == manager) {
							return this.get(ref);
						}
					}
				} catch (Exception e) {
					if (DebugUtils.ERROR_LOG) {
						Log.w(LOG_TAG, LOG_NAME + "RangeInfoPool.getRangeInfos(" + manager + "): " + e);
					}
				}
				return null;
			}


			/**
			 * A new group is created only when the manager has none, and its key is this new
			 * RangeInfo's ref. The result is {new} or {new, replaced}, which lets startRange stop
			 * the replaced record.
			 */
			synchronized RangeInfo[] putRangedRegion(BeaconLocationManager manager, BeaconRegion region) {
				ManagerRef managerRef = new ManagerRef(manager, mRangeInfos.mRemovedMgrsRan);
				RangeInfo rangeInfo = new RangeInfo(managerRef, region);

				RangeInfoPoolInternal infos = getRangeInfos(manager);
				RangeInfo prev;
				if (null != infos) {
					prev = infos.put(region.getIdentifier(), rangeInfo);
				} else {
					infos = new RangeInfoPoolInternal();
					prev = infos.put(region.getIdentifier(), rangeInfo);
					this.put(rangeInfo.mMgrRef, infos);
				}
				return (null == prev) ? new RangeInfo[]{ rangeInfo } : new RangeInfo[]{ rangeInfo, prev };
			}


			/**
			 * A record is skipped only when it had no beacons and still has none. For example, if
			 * it had three beacons and now has zero, listeners get one empty list, then nothing
			 * until beacons reappear. Reported lists are sorted with Beacon.sortByAccuracy before
			 * being stored.
			 */
			synchronized ArrayList<RangeInfo> refresh(long current) {
				ArrayList<RangeInfo> result = null;
				if(!isEmpty()) {
					for (RangeInfoPoolInternal infos : RangeInfoPool.this.values()) {
						for (RangeInfo info : infos.values()) {
							ArrayList<Beacon> newList = mWorker.getBeacons(info);
							ArrayList<Beacon> currentList = info.mBeacons;
							if(	!(null != currentList && !currentList.isEmpty()) &&
									newList.isEmpty()) {
								continue;
							}

							Beacon.sortByAccuracy(newList);
							info.mBeacons = newList;
							if(null == result) {
								result = new ArrayList<RangeInfo>();
							}
							result.add(info);
						}
					}
				}
				return result;
			}


			/**
			 * False when the manager has been collected, so range requests from collected managers
			 * start nothing.
			 */
			synchronized boolean containsInfo(RangeInfo rangeInfo) {
				if(null != rangeInfo && null != rangeInfo.mMgrRef.get()) {
					RangeInfoPoolInternal infos = getRangeInfos(rangeInfo.mMgrRef.get());
					return (null != infos) && infos.containsKey(rangeInfo.mRegion.getIdentifier());
				}
				return false;
			}


			synchronized List<RangeInfoPoolInternal> getRangeInfoList() {
				return new ArrayList<RangeInfoPoolInternal>(values());
			}
		}


		private static class RangeInfo extends BeaconId {

			final BeaconRegion mRegion;
			final ManagerRef mMgrRef;
			/**
			 * Null until the first refresh that reports beacons for this record.
			 */
			ArrayList<Beacon> mBeacons;

			RangeInfo(ManagerRef mgrRef, BeaconRegion region) {
				super(region.getUuid(), region.getMajor(), region.getMinor());

				mRegion = region;
				mMgrRef = mgrRef;
			}


			@Override
			public String toString() {
				return super.toString();
			}
		}


		private class RangeInfoPoolInternal extends HashMap<String,RangeInfo> {}


		/**
		 * True only on the thread that runs the agent looper.
		 */
		boolean isOnHandler() {
			return Thread.currentThread().equals(mHandler.getLooper().getThread());
		}


		/**
		 * Checks the three pools, each under its own lock, and matches by equals on BeaconId. A
		 * different record with the same uuid, major and minor therefore keeps the filter alive.
		 */
		private boolean isFilterConditionAlive(BeaconId beaconId) {
			synchronized(mMonitorInfos) {
				if (mMonitorInfos.containsValue(beaconId)){
					return true;
				}
			}

			synchronized(mReqStateInfos) {
				if(mReqStateInfos.contains(beaconId)) {
					return true;
				}
			}

			synchronized(mRangeInfos) {
				for(RangeInfoPoolInternal infos : mRangeInfos.values()) {
					if(infos.containsValue(beaconId)) {
						return true;
					}
				}
			}

			return false;
		}


		/**
		 * Returns null when an equal region is already pending, and the caller treats null as a
		 * request needing no new scan.
		 */
		private synchronized MonitorInfo addReqState(BeaconRegion region) {
			for (MonitorInfo info : mReqStateInfos) {
				if (region.equals(info.mRegion)) {
					return null;
				}
			}

			MonitorInfo info = new MonitorInfo(region);
			mReqStateInfos.addRequestingInfo(info);
			return info;
		}


		/**
		 * monitoring
		 * @param region BeaconRegion to monitor
		 */
		synchronized void startMonitor(BeaconRegion region) {
			if(DebugUtils.MINIMAL_LOG) {
				Log.i(LOG_TAG, LOG_NAME + "startMonitor(" + region.getIdentifier() + ")");
			}

			MonitorInfo[] infos = mMonitorInfos.putMonitoredRegion(region);
			MonitorInfo info = infos[0];
			if(1 < infos.length) {
				MonitorInfo prev = infos[1];
				if(!info.equals(prev)){
					mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_MON, prev));
				}
			}
			mHandler.sendMessage(mHandler.obtainMessage(REQ_START_MON, info));
		}


		/**
		 * stop monitoring for specified region
		 * @param region BeaconRegion to stop
		 */
		synchronized void stopMonitor(BeaconRegion region) {
			// Matches by identifier only, so it stops whichever record currently holds that
			// identifier, whichever manager started it.
			MonitorInfo result = mMonitorInfos.removeIdentifier(region.getIdentifier());
			if(DebugUtils.MINIMAL_LOG) {
				Log.i(LOG_TAG, LOG_NAME + "stopMonitor(" + region.getIdentifier() + "): " + result);
			}

			if(null != result) {
				mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_MON, result));
			}
		}


		/**
		 * ranging
		 * @param manager target manager
		 * @param region target region
		 */
		synchronized void startRange(BeaconLocationManager manager, BeaconRegion region) {
			if(DebugUtils.MINIMAL_LOG) {
				Log.i(LOG_TAG, LOG_NAME + "startRange(" + manager + "," + region.getIdentifier() + ")");
			}

			RangeInfo[] rangeInfos = mRangeInfos.putRangedRegion(manager, region);
			RangeInfo rangeInfo = rangeInfos[0];
			if(1 < rangeInfos.length) {
				RangeInfo prev = rangeInfos[1];
				if(!rangeInfo.equals(prev)){
					mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_RNG, prev));
				}
			}
			mHandler.sendMessage(mHandler.obtainMessage(REQ_START_RNG, rangeInfo));
		}


		/**
		 * stop ranging
		 * @param manager target manager
		 * @param region target region
		 */
		synchronized void stopRange(BeaconLocationManager manager, BeaconRegion region) {
			// Returns without posting when this manager has no record for the identifier.
			RangeInfo rangeInfo = mRangeInfos.removeRangedRegion(manager, region.getIdentifier());
			if(DebugUtils.MINIMAL_LOG) {
				Log.i(LOG_TAG, LOG_NAME + "stopRange(" + manager + "," + region.getIdentifier() + "): " + rangeInfo);
			}

			if(null != rangeInfo) {
				mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_RNG, rangeInfo));
			}
		}

		/**
		 * Queues one REQ_STOP_RNG per removed record. Each stop still checks the other pools
		 * before the filter is stopped.
		 */
		synchronized void stopRangingAll(ManagerRef mgrRef) {
			RangeInfoPoolInternal infos = mRangeInfos.removeAllRangedRegion(mgrRef);
			if(DebugUtils.MINIMAL_LOG) {
				Log.i(LOG_TAG, LOG_NAME + "stopRangingAll(" + mgrRef + "): " + infos);
			}

			if(null != infos) {
				for(RangeInfo info : infos.values()) {
					mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_RNG, info));
				}
			}
		}


		/**
		 * Removes every record before its stop is handled, so stopScan in the handler no longer
		 * finds it in the monitor pool. A null key, which HashMap allows, is simply dropped.
		 */
		synchronized void stopMonitoringAll() {
			if(DebugUtils.MINIMAL_LOG) {
				Log.i(LOG_TAG, LOG_NAME + "stopMonitoringAll()");
			}

			if(null != mMonitorInfos) {
				synchronized(mMonitorInfos) {
					if (mMonitorInfos.size() > 0) {
						try {
							Iterator<String> idIterator = mMonitorInfos.keySet().iterator();
							while (idIterator.hasNext()) {
								String id = idIterator.next();
								if (id == null) {
									idIterator.remove();
									continue;
								}

								MonitorInfo monitorInfo = mMonitorInfos.get(id);
								idIterator.remove();
								if (monitorInfo != null) {
									mHandler.sendMessage(mHandler.obtainMessage(REQ_STOP_MON, monitorInfo));
								}
							}
						} catch (Exception e) {
							if(DebugUtils.ERROR_LOG) {
								Log.w(LOG_TAG, LOG_NAME + "stopMonitoringAll(): " + e);
							}
						}
					}
				}
			}
		}


		/**
		 * request state(internal monitoring)
		 * @param manager target manager
		 * @param region target region
		 */
		synchronized void requestState(BeaconLocationManager manager, BeaconRegion region) {
			if(DebugUtils.MINIMAL_LOG) {
				Log.i(LOG_TAG, LOG_NAME + "requestState(" + manager + "," + region.getIdentifier() + ")");
			}

			mHandler.sendMessage(mHandler.obtainMessage(REQ_GET_STATE, region));
		}


		/**
		 * Collects the clones under the pool lock, so the returned set does not reflect later pool
		 * changes.
		 */
		synchronized HashSet<BeaconRegion> getMonitoredRegions() {
			HashSet<BeaconRegion> result = new HashSet<BeaconRegion>();
			synchronized(mMonitorInfos) {
				for(MonitorInfo info : mMonitorInfos.values()) {
					result.add((BeaconRegion) info.mRegion.clone());
				}
			}
			return result;
		}


		synchronized HashSet<BeaconRegion> getRangedRegions(BeaconLocationManager manager) {
			HashSet<BeaconRegion> result = new HashSet<BeaconRegion>();
			synchronized(mRangeInfos) {
				RangeInfoPoolInternal infos = mRangeInfos.getRangeInfos(manager);
				if (null != infos) {
					for (RangeInfo info : infos.values()) {
						result.add((BeaconRegion) info.mRegion.clone());
					}
				}
			}
			return result;
		}
	}


	/**
	 * Publishes its Looper under the thread's monitor and wakes the waiter with notifyAll.
	 * Looper.loop then runs until the looper is quit, and nothing in this file quits it.
	 */
	private static final class LooperThread extends Thread {
		private static final String LOG_NAME = LooperThread.class.getSimpleName() + ".";

		private Looper mLooper;

		@Override
		public void run() {
			Looper.prepare();
			synchronized (this) {
				mLooper = Looper.myLooper();
				notifyAll();
			}
			Looper.loop();
		}


		/**
		 * Waits at most once, up to timeout ms. Returns null when the looper was not published in
		 * time or the wait was interrupted, and the interrupt is swallowed.
		 */
		private synchronized Looper waitLooper(long timeout) {
			if(null == mLooper) {
				try {
					wait(timeout);
				} catch (InterruptedException e) {
				}
			}
			return mLooper;
		}


		static Looper createLooper(long timeout) {
			LooperThread creator = new LooperThread();
			creator.start();
			// The yield only gives the new thread a chance to run first. Correctness rests on the
			// wait and notify pair, which handles either order.
			Thread.yield();
			return creator.waitLooper(timeout);
		}
	}
}
