/*
 * Runs beacon sensing as a started service. The static initiate and terminate methods start and
 * stop it with an explicit intent. Each start command builds a BeaconSensing, starts it, and posts
 * a notification saying beacon search is running. onDestroy tears the sensing down.
 */
package jp.prilevo.cloudnine9.beacon;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import jp.prilevo.cloudnine9.R;

public class BackgroundBeaconSensingService extends Service { 
    public static void initiate(Context context) {
        context.startService(new Intent(context, BackgroundBeaconSensingService.class));
    }
    
    public static void terminate(Context context) {
        context.stopService(new Intent(context, BackgroundBeaconSensingService.class));
    }
    
    private BeaconSensing beaconSensing_;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sensing lives as long as the service; the service's Context is handed in so
        // BeaconSensing can reach system services.
        beaconSensing_ = new BeaconSensing();
        beaconSensing_.initiate(this);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(this.getString(R.string.app_name))
                .setContentText("beacon の検索機能が動作しています。")
                .setSmallIcon(R.drawable.ic_launcher);
        
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means repeated start commands update one notification instead of adding
        // more.
        manager.notify(1, builder.build());
        
        // START_STICKY asks the system to recreate the service after its process is killed, which
        // calls onStartCommand again and rebuilds sensing.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Relies on onStartCommand having run first, since the field is only set there.
        beaconSensing_.terminate();
        beaconSensing_ = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service, so binding is refused.
        return null;
    }
}
