/*
 * Requests location updates from the best enabled provider that meets the tag's accuracy, writes
 * the first fix's latitude and longitude into the named bind parameters, then reports success to
 * the listener. Execute registers this object as the LocationListener and starts a monitor thread
 * running run(), which reports failure through the handler once timeout seconds pass.
 * onLocationChanged and the monitor race through the synchronized removeUpdate, and only the side
 * that unregisters first reports a result. A second execute while the monitor thread is alive is
 * ignored.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * Gps アクション Behavior
 * 
 */
public class GpsBehavior extends AppBehavior implements LocationListener,IAttributeHolder,Runnable {
	
	/** 制御タグの属性リスト (gps) */
	private static final String ATTR_NAME_TIMEOUT = "timeout";
	/** 制御タグの属性リスト (gps) */
	private static final String ATTR_NAME_ACCURACY = "accuracy";
	/** 制御タグの属性リスト (gps) */
	private static final String ATTR_NAME_LATITUDE = "latitude";
	/** 制御タグの属性リスト (gps) */
	private static final String ATTR_NAME_LONGITUDE = "longitude";
	/** 制御タグの属性リスト (gps) */
	private static final String ATTR_NAME_ID = "id";

	/** 属性セット */
	private static final String[] ATTR_SET = new String[]{
			ATTR_NAME_TIMEOUT,
			ATTR_NAME_ACCURACY,
			ATTR_NAME_LATITUDE,
			ATTR_NAME_LONGITUDE,
			ATTR_NAME_ID
	};

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;

	/** GPS取得に時間切れ時間（秒） */
	public long timeout = PropertiesConst.GSP_TIMEOUT_DEFAULT_SEC;
	
	/** 取得する緯度の精度設定値 */
	public EnumConst.ATTRIBUTE_ACCURACY accuracy;
	
	/** 緯度を受け取るバインドパラメータ名 */
	public String latitude;		
	
	/** 経度を受け取るバインドパラメータ名 */
	public String longitude;
	
	/** GPSのレスポンスを受け取るためのID */
	public String id;
	
	/**
	 * Set on each execute and used by removeUpdate to unregister. It is transient, so it is not
	 * kept when the behavior is serialized.
	 */
	private transient LocationManager mLocationManager;
	/**
	 * Alive while a request is pending. Execute checks it to reject overlapping requests, and
	 * onLocationChanged interrupts it to stop the timeout.
	 */
	private transient Thread mTimeoutMonitorThread;
	/** 位置情報の更新を受け取っている間true */
	private transient boolean mListening;
	
	/**
	 * 緯度・経度の取得に使用するProvider
	 */
	private String mProvider = "";
	
	/**
	 * メインスレッドでの実行を強制させるためのHandler
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.gps;
	}
	
	/**
	 * @return timeout
	 */
	public long getTimeout() {
		return timeout;
	}

	/**
	 * @return accuracy
	 */
	public EnumConst.ATTRIBUTE_ACCURACY getAccuracy() {
		return accuracy;
	}

	/**
	 * @return latitude
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * @return longitude
	 */
	public String getLongitude() {
		return longitude;
	}
	
	/**
	 * @return id GPSレスポンス用のID
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Called by ContentParser.setAttributes for the names in ATTR_SET, and unknown names are
	 * ignored. The timeout value is converted with GSP_TIMEOUT_DEFAULT_SEC as its default.
	 */
	@Override
	public void setAttribute(String attrName, String attrValue) {
		if (attrName.equals(ATTR_NAME_TIMEOUT)) {
			timeout = ContentParser.convertAttributeLong(attrValue,PropertiesConst.GSP_TIMEOUT_DEFAULT_SEC,false);
		} else if (attrName.equals(ATTR_NAME_ACCURACY)) {
			accuracy = EnumConst.ATTRIBUTE_ACCURACY.getEnum(attrValue);
		} else if (attrName.equals(ATTR_NAME_LATITUDE)) {
			latitude = attrValue;
		} else if (attrName.equals(ATTR_NAME_LONGITUDE)) {
			longitude = attrValue;
		} else if (attrName.equals(ATTR_NAME_ID)) {
			id = attrValue;
		}
	}
	
	@Override
	public void setAttributes(ContentParser cp) {
		cp.setAttributes(this, ATTR_SET);
	}
	
	@Override
	public void execute() {
		
		if(mTimeoutMonitorThread!=null&&mTimeoutMonitorThread.isAlive()){
			Log.d(getClass().getSimpleName(),"既に位置情報取得処理中");
			return;
		}
		
		// 位置情報マネージャ取得
		mLocationManager = (LocationManager)getContext().getSystemService(android.content.Context.LOCATION_SERVICE);
		
		// Criteriaの設定.
		Criteria criteria = new Criteria();
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setAltitudeRequired(false);
		
		// A missing accuracy attribute falls back to MEDIUM, and its getCriteria value becomes the
		// horizontal accuracy.
		EnumConst.ATTRIBUTE_ACCURACY acc = (accuracy == null) ? EnumConst.ATTRIBUTE_ACCURACY.MEDIUM : accuracy;
		
		if (mLocationManager != null) {

			criteria.setHorizontalAccuracy(acc.getCriteria());
			
			// LocationProviderの取得
			mProvider = mLocationManager.getBestProvider(criteria, true);
			
			// With enabledOnly true, only currently enabled providers qualify. When none matches,
			// the request fails at once without registering or starting the monitor.
			if (StringUtil.isNull(mProvider)) {
				Log.e(getClass().getSimpleName(), "最適なロケーションプロバイダが取得できませんでした。");
				failed();
				return;
			}
			
			// Zero minimum time and distance ask for every update. mListening is set right after
			// so that removeUpdate knows a registration exists.
			mLocationManager.requestLocationUpdates(mProvider,0,0,this);
			mListening = true;
			
			/*********************
			 * ここからタイムアウト処理
			 ********************/
			mTimeoutMonitorThread = new Thread(this);
			mTimeoutMonitorThread.start();
			/*********************
			 * ここまでタイムアウト処理
			 ********************/
			
			
		} else {
			failed();
		}
	}
	
	/***********************
	 * ここからタイムアウト処理用メソッド群
	 **********************/
	
	/**
	 * Timeout監視処理
	 */
	@Override
	public void run() {
		
		Log.d(getClass().getSimpleName(),"Start GPS timeout Monitor");
		
		long startTime = System.currentTimeMillis();
		// Converts seconds to milliseconds, e.g. timeout 30 gives 30000. Because elapsed time is
		// checked about every 100 ms, failure is reported within roughly 100 ms after that.
		long timeoutProcTime = timeout * 1000;
		
		boolean isInterrupted = false;
		
		while(!isInterrupted){
			long elapsedTime = (System.currentTimeMillis() - startTime);
			
			if(elapsedTime > timeoutProcTime){
				//Timeout発生時の処理
				Log.d(getClass().getSimpleName(),"Request GSP is timeouted.");
				
				// removeUpdate is synchronized and shared with onLocationChanged; whichever side
				// removes the listener first delivers the result, so success and failure are not
				// both reported.
				if(removeUpdate()){
					//TimeOut発生システムと、LocationListenerから来る後続イベントの競合を避ける
					mHandler.post(new Runnable(){
						// mHandler belongs to the thread that constructed the behavior, so failed
						// runs there rather than on the monitor thread.
						@Override
						public void run(){
							failed();
						}
					});
				}
				
				break;
			}
			
			Log.d(getClass().getSimpleName(),String.format("GPS timeout out monitor(elapsedTime: %s ms)",elapsedTime));
			
			// Thread.interrupted clears the flag, and an interrupt arriving during sleep is caught
			// instead. Either way the loop ends without reporting anything.
			isInterrupted = Thread.interrupted();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				isInterrupted = true;
			}
		}
		
		if(isInterrupted){
			Log.d(getClass().getSimpleName(),"Interrupted GPS Timeout thread.");
		}
	}
	
	private synchronized boolean removeUpdate(){
		// Returns true only to the first caller, which then reports the result, also when the
		// provider was disabled meanwhile.
		if(mListening){
			Log.d(getClass().getSimpleName(),"Remove listener of GPS provider");
			mLocationManager.removeUpdates(this);
			mListening = false;
			return true;
		}else{
			return false;
		}
	}
	
	/****************************
	 * ここまでタイムアウト処理用メソッド群
	 ***************************/

	/**
	 * 成功時の処理<br>
	 * 位置情報のバインド後、更に呼び出しが有れば行う。<br>
	 * @param location
	 */
	private void success(Location location){
		try {
			
			/* 成功した場合の処理 */
			CallBackInfo callBackInfo = new CallBackInfo();
			callBackInfo.gps = getId();
			callBackInfo.type = EnumConst.ATTRIBUTE_CALLBACK_TYPE.success.toString();

			// Behavior終了
			// BindParamManagerに値を設定する
			BindParamManager bindParamManager = AppApplication.getInstance().getBindParamManager();
			// Coordinates are bound as Double.toString text, e.g. 35.68 becomes "35.68". If
			// binding throws, failed reports error instead of success.
			bindParamManager.setBindParam(getLatitude(), Double.toString(location.getLatitude()), EnumConst.TF.False.toString());
			bindParamManager.setBindParam(getLongitude(), Double.toString(location.getLongitude()), EnumConst.TF.False.toString());
			
			Log.d(getClass().getSimpleName(),"GPS取得度:" + location.getAccuracy());
			
			if (this.listener != null) {
				this.listener.endBehavior(EnumConst.EVENT_TYPE.gps, getBehaviorType(), callBackInfo);
			}

		} catch (Exception e) {
			/* 何らかの例外が発生した場合の処理 */
			Log.e(getClass().getSimpleName(),"位置情報の取得に失敗しました。",e);
			failed();
		}
	}
	
	/**
	 * 失敗時の処理<br>
	 * エラーとして呼び出しが有れば行う。<br>
	 */
	private void failed(){
		CallBackInfo callBackInfo = new CallBackInfo();
		callBackInfo.gps = getId();
		callBackInfo.type = EnumConst.ATTRIBUTE_CALLBACK_TYPE.error.toString();

		// Behavior終了
		if (this.listener != null) {
			this.listener.endBehavior(EnumConst.EVENT_TYPE.gps, getBehaviorType(), callBackInfo);
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Stops the monitor first. If the timeout already won, removeUpdate returns false and this
		// late fix is dropped.
		mTimeoutMonitorThread.interrupt();
		
		if(removeUpdate()){
			Log.d(getClass().getSimpleName(),"onLocationChanged 呼び出し！");
			success(location);
		}
	}

	/**
	 * Disable, enable and status changes are only logged, so a disabled provider ends in the
	 * timeout failure.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Log.d(getClass().getSimpleName(),"onLocationChanged 呼び出し！");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(getClass().getSimpleName(),"onLocationChanged 呼び出し！");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(getClass().getSimpleName(),"onStatusChanged 呼び出し！");
	}


}
