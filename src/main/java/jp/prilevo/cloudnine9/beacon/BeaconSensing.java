/*
 * Starts and runs beacon check-in in two layers. The static Initiator decides when to start.
 * tryToInitiate goes on only when APP_KEY is set and the user is registered, and, unless forced,
 * only if sensing has not started yet and the call comes from the "home" tab. It then runs
 * verifyContext and, on completion, (re)starts BackgroundBeaconSensingService on the main thread.
 * The service calls initiate, which sets up BeaconManager with PropertiesConst.BEACON_REGIONS and
 * this object as its only handler. On region entry, handleEnterRegion checks in through
 * Communicator, and if the response asks for it, shows a toast, posts a notification and turns the
 * screen on.
 */
package jp.prilevo.cloudnine9.beacon;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import jp.prilevo.cloudnine9.R;
import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.activity.MainActivity;
import jp.prilevo.cloudnine9.activity.ScreenFragment;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.cache.UiidCache;
import jp.prilevo.cloudnine9.constants.PropertiesConst;

public class BeaconSensing implements BeaconManager.Handler {
	/**
	 * A single shared Initiator, so the registration and started flags hold across fragments for
	 * the life of the process.
	 */
	static public Initiator initiator = new Initiator();
	static public class Initiator {
		public static interface Complete {
			void execute();
		}

		/**
		 * Memory-only; it must be set by setUserRegistered before any tryToInitiate goes on, and
		 * it resets when the process restarts.
		 */
		private boolean hasUserRegistered_ = false;
		public void setUserRegistered() {
			hasUserRegistered_ = true;
		}

		public void tryToInitiate(IFragmentDelegation delegation) {
			tryToInitiate(delegation, false);
		}

		private boolean hasInitiated_ = false;
		/**
		 * forceInitiate bypasses the already-started and home-tab checks, but not the APP_KEY or
		 * registration checks.
		 */
		public void tryToInitiate(IFragmentDelegation delegation, boolean forceInitiate) {
			if (PropertiesConst.APP_KEY == null) {
				return;
			}

			if (hasInitiated_ && !forceInitiate){
				return;
			}

			if (!hasUserRegistered_) {
				return;
			}

			if (!forceInitiate) {
				// A non-forced call must come from a ScreenFragment on the "home" tab. The cast
				// below also needs delegation to be a Fragment.
				if (!(delegation instanceof ScreenFragment) ||
						!((ScreenFragment)delegation).getTabId().equals("home")){
					return;
				}		
			}

			// hasInitiated_ becomes true before verification finishes, so a failed device check
			// still blocks later non-forced calls. The saved value tells the completion whether a
			// service is already running.
			final boolean saveHasInitiated = hasInitiated_;

			hasInitiated_ = true;
			BeaconSensing.verifyContext(((Fragment)delegation).getActivity(),
					new BeaconSensing.Initiator.Complete() {
				@Override
				public void execute() {
					// Posting to the main Looper means the service is started and stopped on the
					// main thread, whatever thread calls execute.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							// Example: the first call sees false and only starts the service. A
							// later forced call sees true, so it stops the service first, whose
							// onDestroy ends the old sensing, and then starts a fresh one.
							if (saveHasInitiated){
								BeaconSensing.terminateBackgroundSensing(AppApplication.getInstance());
							}
							BeaconSensing.initiateBackgroundSensing(AppApplication.getInstance());
						}
					});
				}
			});
		}
	}
	
    /**
     * Gives each check-in notification a new id (1, 2, 3 and so on), so the notifications stack
     * instead of replacing each other. The counter is synchronized on the class.
     */
    static private class AutoIncrementIdGenerator {
	    static private int id__ = 0;
	    static private int getId() {synchronized(AutoIncrementIdGenerator.class){return ++id__;}}
	}
	
	static public void verifyContext(Activity activity, Initiator.Complete complete) {
	    BeaconManager.verifyContext(activity, complete);
	}
    
    static public void initiateBackgroundSensing(Context context) {
        BackgroundBeaconSensingService.initiate(context);
    }

    static public void terminateBackgroundSensing(Context context) {
        BackgroundBeaconSensingService.terminate(context);
    }

    private Communicator communicator_ = new Communicator();
    private Context context_;
    private BeaconManager beaconManager_;
    private NotificationManager notificationManager_;
    
    public void initiate(Context context) {
    	final BeaconManager.Handler handlers[] = new BeaconManager.Handler[]{this};
    	
    	context_ = context;
    	notificationManager_ = (NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE);

    	beaconManager_ = new BeaconManager(context);
    	// Copies the configured regions into a new list, so BeaconManager never holds the constant
    	// array itself.
    	beaconManager_.setBeaconRegions(new ArrayList<BeaconRegion>(Arrays.asList(PropertiesConst.BEACON_REGIONS)));
    	beaconManager_.setHandlers(new ArrayList<BeaconManager.Handler>(Arrays.asList(handlers)));
		beaconManager_.initiate();
	}
	
	public void terminate() {
		beaconManager_.terminate();
		beaconManager_ = null;
		
		notificationManager_ = null;
	    context_ = null;
	}
	
	@Override
	public void handleEnterRegion(BeaconRegion region) {
		// Sends APP_KEY, the cached uiid, and the region's buid and uuid. A null response, or one
		// that does not need a notification, ends here without any UI.
		communicator_.checkinBeaconRegion(PropertiesConst.APP_KEY, new UiidCache().getUiid(), region.getBuid(), region.getUuid(), new Communicator.FComplete(){
			@Override
			public void operate(Communicator.Response response) {
				if (response == null) {
					return;
				}
				
				if (!response.needsNotification()) {
				    return;
				}
				
				final String message = response.getMessage();
				// Toast, notification and wake lock are posted to the main Looper, since the
				// check-in callback may run elsewhere.
				Handler handler = new Handler(Looper.getMainLooper());
		        handler.post(new Runnable(){
		            public void run(){
		                Toast toast = Toast.makeText(AppApplication.getInstance(), message, Toast.LENGTH_SHORT);
		                toast.setGravity(Gravity.CENTER, 0, 0);
		                toast.show();
		                
		                Intent intent = new Intent(Intent.ACTION_MAIN);
		                intent.addCategory(Intent.CATEGORY_LAUNCHER);
		                intent.setClassName(AppApplication.getInstance().getPackageName(), MainActivity.class.getName());
		                intent.setFlags(
		                        Intent.FLAG_ACTIVITY_NEW_TASK
		                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		                // Request code 0 with FLAG_CANCEL_CURRENT cancels the previously issued
		                // matching PendingIntent and makes a new one. Only the newest
		                // notification's tap still opens MainActivity.
		                PendingIntent contentIntent = PendingIntent.getActivity(context_, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		                
		                NotificationCompat.Builder builder = new NotificationCompat.Builder(context_)
		                        .setContentTitle(context_.getString(R.string.app_name))
		                        .setContentText(message)
		                        .setContentIntent(contentIntent)
		                        .setSmallIcon(R.drawable.ic_launcher)
		                        .setAutoCancel(true)
		                        .setDefaults(Notification.DEFAULT_ALL);
		                
		                notificationManager_.notify(AutoIncrementIdGenerator.getId(), builder.build());
		                
		                PowerManager powerManager = (PowerManager) context_.getSystemService(Context.POWER_SERVICE);
		                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
		                        PowerManager.FULL_WAKE_LOCK
		                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
		                        | PowerManager.ON_AFTER_RELEASE,
		                        "BeaconSensing");
		                // The timeout releases the lock after 10000 ms. ACQUIRE_CAUSES_WAKEUP
		                // turns the screen on, and ON_AFTER_RELEASE keeps it on briefly after
		                // release.
		                wakeLock.acquire(10000); // ms
		            }
		        });
			}
		});
	}
}
