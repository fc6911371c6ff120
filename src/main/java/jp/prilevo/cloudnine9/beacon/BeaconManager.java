/*
 * Wraps the BLE library's BeaconLocationManager in two layers. The static helpers gate the start
 * of beacon features: verifyContext checks for BLE hardware, a Bluetooth adapter and region
 * monitoring support, then passes the adapter and completion to the hosting activity's
 * requestPermission. needsPermission, onShowRationale and onPermissionDenied handle the permission
 * outcomes. On the instance side, setBeaconRegions and setHandlers configure the manager. initiate
 * then registers it as listener and monitors each region. Region state Inside is turned into the
 * app's BeaconRegion and passed to every handler, and a timeout is retried after 200 ms.
 */
package jp.prilevo.cloudnine9.beacon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

import jp.selnerex.android.ble.beacon.Beacon;
import jp.selnerex.android.ble.beacon.BeaconLocationListener;
import jp.selnerex.android.ble.beacon.BeaconLocationManager;
import jp.prilevo.cloudnine9.R;
import jp.prilevo.cloudnine9.activity.TobiramenuFrameFragmentActivity;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public class BeaconManager implements BeaconLocationListener {
	/**
	 * String resource ids for the toasts verifyContext shows when a device check fails.
	 */
	private static final int MSG_BLE_NOT_SUPPORTED = R.string.msg_ble_not_supported;
    private static final int MSG_BLUETOOTH_NOT_SUPPORTED = R.string.msg_bluetooth_not_supported;
    private static final int MSG_BEACON_MONITORING_NOT_SUPPORTED = R.string.msg_beacon_monitoring_not_supported;
	private static final long serialVersionUID = 1L;
	private static final String LOG_TAG = "BeaconManager";

	private final Context context_;
	private BeaconLocationManager beaconLocationManager_;
	/**
	 * Empty defaults, so initiate with no setters monitors nothing and notifies no one.
	 */
	private ArrayList<BeaconRegion> beaconRegions_ = new ArrayList<BeaconRegion>();
	private ArrayList<Handler> handlers_ = new ArrayList<Handler>();
	
	/**
	 * Carries the adapter and completion across the activity's permission step so that
	 * needsPermission can use them afterwards.
	 */
	static public class RequestPermissionParameters {
	    BluetoothAdapter bluetoothAdapter;
	    BeaconSensing.Initiator.Complete complete;
	    
	    RequestPermissionParameters(BluetoothAdapter bluetoothAdapter_, BeaconSensing.Initiator.Complete complete_) {
	        bluetoothAdapter = bluetoothAdapter_;
	        complete = complete_;
	    }
	}
    
    public BeaconManager(Context context) {
        context_ = context;
    }
    
    /**
     * Checks run in order and stop at the first failure with a short toast, in which case complete
     * is never run. The activity must be a TobiramenuFrameFragmentActivity, or the cast in the
     * last step throws ClassCastException.
     */
    static public void verifyContext(Activity activity, final BeaconSensing.Initiator.Complete complete) {
        // Use this check to determine whether BLE is supported on the device. Then you can
        // selectively disable BLE-related features.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(activity, MSG_BLE_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without Bluetooth, which the next check catches.
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        
        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(activity, MSG_BLUETOOTH_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Checks if Beacon Monitoring is supported on the device.
        if (!BeaconLocationManager.isRegionMonitoringAvailable(activity)) {
            Toast.makeText(activity, MSG_BEACON_MONITORING_NOT_SUPPORTED, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Requests the permission through the hosting activity.
        final RequestPermissionParameters params = new RequestPermissionParameters(bluetoothAdapter, complete);
        ((TobiramenuFrameFragmentActivity)activity).requestPermission(params);
    }
    
    /**
     * If Bluetooth is off, this asks the user to turn it on and returns without running complete.
     * Completion runs here only when the adapter is already enabled.
     */
    static public void needsPermission(Activity activity, RequestPermissionParameters params) {
        if (!params.bluetoothAdapter.isEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        }
        params.complete.execute();
    }
    
    /**
     * A true result from shouldShowRequestPermissionRationale means the user can still be asked
     * again, so a toast is enough. A false result is treated as a permanent denial, and the user
     * is pointed to the app settings screen instead.
     */
    static public void onPermissionDenied(
            final Activity activity) {
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // 以前にも権限を求めたが、ユーザーに拒否された。
            Toast.makeText(activity,
                    "ビーコン機能を開始できませんでした。",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // もう二度と表示しない、にチェックされた
        new AlertDialog.Builder(activity)
        .setTitle("ビーコン機能を開始できません")
        .setMessage("ビーコン機能を開始するには、アプリの権限からご自身で位置情報権限を許可して頂く必要があります。")
        .setPositiveButton("設定画面へ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Uri.fromParts("package", name, null) gives a package:<name> URI, which the
                // details-settings action needs in order to open this app's page.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        })
        .setNegativeButton("今はしない", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .show();
    }
    
    /**
     * Only the OK button calls request.proceed(). If the dialog is dismissed another way, the
     * pending permission request is never continued.
     */
    static public void onShowRationale(
            final Activity activity,
            final PermissionRequest request) {
        new AlertDialog.Builder(activity)
        .setTitle("警告")
        .setMessage("位置情報の権限を許可しないとビーコン機能を利用できません。ビーコン機能を使いたい場合は許可してください。")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        })
        .show();
    }
    
    /**
     * Stores the list reference as given. It must be set before initiate, because initiate,
     * terminate and the buid lookup in to_ all read it.
     */
    public void setBeaconRegions(ArrayList<BeaconRegion> beaconRegions) {
    	beaconRegions_ = beaconRegions;
    }
    
    public void setHandlers(ArrayList<Handler> handlers) {
    	handlers_ = handlers;
    }
    
    /**
     * The listener is registered before monitoring starts, so callbacks for the first regions are
     * not missed.
     */
    public void initiate() {
        beaconLocationManager_ = new BeaconLocationManager(context_);
        beaconLocationManager_.setListener(this);
        startMonitoring_();
    }
    
    /**
     * Must follow initiate. Monitoring is stopped while the manager and listener are still set,
     * and only then are they cleared.
     */
    public void terminate() {
        stopMonitoring_();
        beaconLocationManager_.setListener(null);
        beaconLocationManager_ = null;
    }

    // BeaconLocationListener
    @Override
    public void notifyStartedMonitoringForRegion(BeaconLocationManager manager, jp.selnerex.android.ble.beacon.BeaconRegion beaconRegion) {
        Log.d(LOG_TAG, "notifyStartedMonitoringForRegion");
    }

    // BeaconLocationListener
    @Override
    public void notifyEnterRegion(BeaconLocationManager manager, jp.selnerex.android.ble.beacon.BeaconRegion beaconRegion) {
        Log.d(LOG_TAG, "notifyEnterRegion");
    }

    // BeaconLocationListener
    @Override
    public void notifyExitRegion(BeaconLocationManager manager, jp.selnerex.android.ble.beacon.BeaconRegion beaconRegion) {
        Log.d(LOG_TAG, "notifyExitRegion");
    }
    
    // BeaconLocationListener
    @SuppressWarnings("incomplete-switch")
	@Override
    public void failedMonitoringForRegion(BeaconLocationManager manager, final jp.selnerex.android.ble.beacon.BeaconRegion region, BeaconLocationManager.Error error) {
        Log.d(LOG_TAG, "failedMonitoringForRegion");
        // Only ERROR_TIMEOUT gets handling; other error codes are just logged. A timeout restarts
        // monitoring for the same region after 200 ms, on a Handler bound to the calling thread's
        // Looper, with no limit on retries.
        switch (error.getErrorCode()) {
        case BeaconLocationManager.Error.ERROR_TIMEOUT:
        	Log.d(LOG_TAG, "BeaconLocationManager.Error.ERROR_TIMEOUT");
        	new android.os.Handler().postDelayed(
    				new Runnable() {
    					public void run() {
    						Log.d(LOG_TAG, "restart from timeout: startMonitoringForRegion");
    			        	beaconLocationManager_.startMonitoringForRegion(region);
    					}
    			    }, 
    			    200);
        }
    }

    // BeaconLocationListener
    @Override
    public void notifyRangeBeaconsInRegion(BeaconLocationManager manager, ArrayList<Beacon> beacons, jp.selnerex.android.ble.beacon.BeaconRegion beaconRegion) {
        Log.d(LOG_TAG, "notifyRangeBeaconsInRegion");
    }

    // BeaconLocationListener
    @Override
    public void failedRangingBeaconsInRegion(BeaconLocationManager manager, jp.selnerex.android.ble.beacon.BeaconRegion region, BeaconLocationManager.Error error) {
        Log.d(LOG_TAG, "failedRangingBeaconsInRegion");
    }

    // BeaconLocationListener
    @SuppressWarnings("incomplete-switch")
	@Override
	public void notifyDeterminedStateForRegion(BeaconLocationManager manager, jp.selnerex.android.ble.beacon.BeaconRegion.RegionState state, jp.selnerex.android.ble.beacon.BeaconRegion region) {
		Log.d(LOG_TAG, "notifyDeterminedStateForRegion: " + state.name());
		// Only Inside dispatches. Every handler is called each time the library reports Inside, so
		// repeated determinations lead to repeated calls, and Outside or Unknown are ignored.
		switch (state) {
		case Inside:
			for (Handler handler: handlers_) {
				handler.handleEnterRegion(to_(region));
			}
			break;
		}
	}
    
    /**
     * Callback that receives the app-side region, which carries the buid that the library's region
     * lacks.
     */
    interface Handler {
    	void handleEnterRegion(BeaconRegion region);
    }
    
    private void startMonitoring_() {
    	Log.d(LOG_TAG, "startMonitoring_");
    	for (BeaconRegion beaconRegion: beaconRegions_) {
    		Log.d(LOG_TAG, "startMonitoringForRegion: " + beaconRegion.getIdentifier());
			beaconLocationManager_.startMonitoringForRegion(to_(beaconRegion));
    	}
    }
    
    private void stopMonitoring_() {
    	Log.d(LOG_TAG, "stopMonitoring_");
    	for (BeaconRegion beaconRegion: beaconRegions_) {
    		Log.d(LOG_TAG, "stopMonitoringForRegion: " + beaconRegion.getIdentifier());
    		beaconLocationManager_.stopMonitoringForRegion(to_(beaconRegion));
    	}
    }
    
    /**
     * Converts a library region into the app's type, with the buid taken from the first configured
     * region that has the same identifier. Example: with a configured region "A" whose buid is
     * "b1", a library region "A" becomes an app region with buid "b1". With no match, the buid is
     * "".
     */
    private BeaconRegion to_(jp.selnerex.android.ble.beacon.BeaconRegion beaconRegion) {
    	String buid = "";
    	for (BeaconRegion region : beaconRegions_) {
			if (region.getIdentifier().equals(beaconRegion.getIdentifier())) {
				buid = region.getBuid();
				break;
			}
		}
    	return new BeaconRegion(
    			beaconRegion.getUuid().toString(),
    			beaconRegion.getMajor(),
    			beaconRegion.getMinor(),
    			beaconRegion.getIdentifier(),
    			buid);
    }
    
    /**
     * UUID.fromString throws IllegalArgumentException if the configured uuid string is not in
     * standard UUID form.
     */
    private jp.selnerex.android.ble.beacon.BeaconRegion to_(BeaconRegion beaconRegion) {
    	return new jp.selnerex.android.ble.beacon.BeaconRegion(
    			UUID.fromString(beaconRegion.getUuid()),
    			beaconRegion.getMajor(),
    			beaconRegion.getMinor(),
    			beaconRegion.getIdentifier());
    }
    
    /**
     * Request code sent with the enable-Bluetooth request; the activity's result for that request
     * comes back under this code.
     */
    public static final int REQUEST_ENABLE_BT = 1220;
}
