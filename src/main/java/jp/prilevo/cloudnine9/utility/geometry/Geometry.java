/*
 * Tracks the device location and keeps a running walked distance. Each fix reaching
 * onLocationChanged becomes a GeometryBean. A fix adds its haversine distance from the previous
 * fix to the total only when it is accurate enough, the averaged acceleration from the
 * Accelerogram exceeds a threshold, and the reported speed is below a limit. The total and the
 * update settings live in the default SharedPreferences: the constructor loads them, and the
 * setters and each counted fix write them. Callers must set an Accelerogram before fixes arrive,
 * call onResume to start updates and onPause to stop them, and every fix, counted or not, is
 * passed to the OnLocationChange listener.
 */
package jp.prilevo.cloudnine9.utility.geometry;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import jp.prilevo.cloudnine9.utility.sensor.Accelerogram;

/**
 * 地図に関する個別クラス
 */
public class Geometry implements LocationListener{
	
	/**
	 * Radius in metres, so distance() returns metres.
	 */
	static final double R = 6378137.0; // 赤道半径(WGS84)
	
	private LocationManager locationManager;
	
	private Context context;
	
	//中心点
	private GeometryBean centerPoint = null;
	//自分から中心点へのの距離
	private double limit = 0;
	
	private OnLocationChange onLocationChange;
	
	SharedPreferences sharedPref;
	
	private Accelerogram acceler;
	
	
	
	/**
	 * 2点間の距離(ハバーサイン公式)
	 * @param from
	 * @param to
	 * @param round 小数点以下の桁数
	 * @return
	 */
	public static double distance(GeometryBean from , GeometryBean to , int round){
		double distance =0;
		
		// Either point being null gives 0 rather than an exception.
		if(from != null && to != null){
		    double dLat = Math.toRadians(to.getLatitude() - from.getLatitude());
		    double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
		
			    double my  = dLat / 2.0;
			    double mx  = dLng / 2.0;
				
			    double a = Math.sin(my) * Math.sin(my) +
		            Math.cos(Math.toRadians(from.getLatitude())) * Math.cos(Math.toRadians(to.getLatitude())) *
		            Math.sin(mx) * Math.sin(mx);
		
			    // Central angle in radians, which is then scaled by R and rounded to round
			    // decimals: with round 1, 12.345 m becomes 123.45, rounds to 123 and is divided
			    // back to 12.3.
			    double dist = Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0;


		    // 指定桁数に丸める
		    distance = Math.round(dist * R * Math.pow(10, round) / 1) / Math.pow(10, round);
		}
		
		
		return distance;
		
	}
	
	
	/**
	 * Reads saved accuracy, interval, distance and total distance first, so the setters and
	 * onLocationChanged can save even when no provider is enabled yet and this returns early.
	 */
	public Geometry(Context context){
		this.context = context;
		locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Field initialisers run before this body, so the defaults 30, 5000, 10 and 0 are the
        // fallbacks when nothing is saved yet.
        accuracy = sharedPref.getInt("accuracy", accuracy);
        interval = sharedPref.getInt("interval", interval);
        distance = sharedPref.getInt("distance", distance);
        // The total is kept as a float in preferences and widened back to double here.
        totalDistance = sharedPref.getFloat("totalDistance", (float) totalDistance);
        if (locationManager != null) {

            Criteria criteria = new Criteria();
            criteria.setBearingRequired(false); //方位不要
            criteria.setSpeedRequired(false);   //速度不要
            criteria.setAltitudeRequired(false); //高度不要

            // With enabledOnly true this returns null when no enabled provider meets the criteria.
            provider = locationManager.getBestProvider(criteria, true);
            
            if (provider == null) {
                // No listener is registered at this point; updates begin only when onResume is
                // called.
                onPause();
                return;
            }
            
            Log.v("onCreate",""+locationManager.getProviders(false));
        }		
	}
	
	/**
	 * Set only by the constructor; onResume registers with the GPS provider by name, not with this
	 * value.
	 */
	public String provider ;

	public GeometryBean getCenterPoint() {
		return centerPoint;
	}

	public void setCenterPoint(GeometryBean centerPoint) {
		this.centerPoint = centerPoint;
	}

	public double getLimit() {
		return limit;
	}

	public void setLimit(double limit) {
		this.limit = limit;
	}

	/**
	 * LocationManagerの成否
	 * @return
	 */
	public boolean isActive(){
		return locationManager != null;
	}
	
	
	public Accelerogram getAcceler() {
		return acceler;
	}

	public void setAcceler(Accelerogram acceler) {
		this.acceler = acceler;
	}


	public void setAccelerogram(float accelerogram) {
		Log.i("setAccelerogram",accelerogram+"");
		this.accelerogram = accelerogram;
	}


	public float getAccelerogram() {
		return accelerogram;
	}


	/**
	 * LocationManagerの成否
	 * @return
	 */
	public boolean isActiveLocationManager(){
		return locationManager != null;
	};
	
	//加速度の閾値
	private float accelerogram = 2f;
	//時間インターバルms
	private int interval = 5000; // millisecond
	//移動距離
	private int distance = 10; // meter
	//精度
	private int accuracy = 30;
	//速度
	private float speed = 10f;


	//加速度平均に使う要素数
	private int avgElements =3;
	
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
		
		SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("interval", this.interval);
        editor.commit();
        // Removing and re-adding the listener applies the new minimum time; an accuracy change
        // needs no restart because accuracy is only read in onLocationChanged.
        onPause();
        onResume();
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
		
		SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("distance", this.distance);
        editor.commit();
        onPause();
        onResume();
	}
	public int getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
		
		SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("accuracy", this.accuracy);
        editor.commit();
		
	}
	
	//total distance
	private double totalDistance = 0;
	//前地点のgeolocationbean
	private GeometryBean oldPoint;
	
	public double getTotalDistance() {
		return totalDistance;
	}
	public void setTotalDistance(double totalDistance) {
		// Changes only the in-memory total; preferences keep the old value until the next counted
		// fix saves it.
		this.totalDistance = totalDistance;
	}

	public void resetTotalDistance(){
		// Clearing the previous point keeps the next fix from adding the jump from the last fix
		// before the reset.
		oldPoint = null;
		totalDistance = 0;
		sharedPref.edit().putFloat("totalDistance", 0f).commit();
	}
	
	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	public void resetOldPoint(){
		oldPoint = null;
	}


	
	@Override
    public void onLocationChanged(Location location){
        
        // Shadows the distance field; the call below still reaches the static distance method
        // because methods and fields are looked up separately.
        double distance = 0;
        
        GeometryBean point = new GeometryBean(location);
        
        Log.i("onLocationChanged",point.getLatitude() + "," +point.getLongitude());
        
        // Accuracy is a radius in metres, so with the default 30 a fix reported at 12 m is
        // considered and one at 40 m never changes the total.
        if(location.getAccuracy() < accuracy  ){
            
            // acceler must be set through setAcceler before an accurate fix arrives, or this
            // throws NullPointerException.
            Log.i("onLocationChanged","getAcceler -> " +acceler.getAcceler());
            
        	// Averages the last avgElements smoothed samples per axis and compares the result with
        	// the acceleration threshold, while the fix speed must stay under the speed limit.
        	if(acceler.getAcceler(avgElements) > accelerogram && location.getSpeed() < speed){
        	
	            // The first counted fix after a reset adds 0 because there is no earlier point.
	            if(oldPoint != null){
	                distance = distance(oldPoint ,point , 1);
	            }
	            // For example, a total of 100.0 and a fix 15.3 m from the previous one give 115.3,
	            // which is then saved.
	            totalDistance  = totalDistance + distance; 
	        
	            point.setDistance(distance);
	            point.setTotalDistance(totalDistance);
	            
	            SharedPreferences.Editor editor = sharedPref.edit();
	            editor.putFloat("totalDistance", (float) totalDistance);
	            editor.commit();
	            
        	}

        }
        // Set again so that fixes which were not counted still carry the current total to the
        // listener.
        point.setTotalDistance(totalDistance);

        // Every fix becomes the reference, rejected ones included, so the next counted step is
        // measured from the latest fix, not the last counted one.
        oldPoint = point;
        
        if(onLocationChange != null){
            onLocationChange.onLocationChanged(point);
        }
        
    }
	public void onResume() {
	     // requestLocationUpdates(String provider, long minTime, float minDist, LocationListener listener)
		if(locationManager != null){
	        // minTime is interval in milliseconds and minDistance is distance in metres, 5000 ms
	        // and 10 m with the defaults.
	        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, distance, this);
		}
    }

    public void onPause() {
        if(locationManager != null){
            locationManager.removeUpdates(this);
        }
    }


	public void setOnLocationChange(OnLocationChange onLocationChange) {
		this.onLocationChange = onLocationChange;
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

    
    
}
