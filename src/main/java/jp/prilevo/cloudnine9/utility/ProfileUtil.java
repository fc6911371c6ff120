/*
 * A singleton that logs wall-clock lap and running total times at debug level. After creation or
 * clear(), the first printTimeLog call only records the start time; each later call logs the
 * milliseconds since the previous call and the total so far.
 */
package jp.prilevo.cloudnine9.utility;

import android.util.Log;

import java.util.Date;

/**
 * 時間計測用ユーティリティ.
 *
 *
 */
public class ProfileUtil {

	/**
	 * ログ出力タグ.
	 */
	private static final String TAG = "-----";

	/**
	 * インスタンス.
	 */
	private static ProfileUtil mInstance = null;


	/**
	 * 生成.
	 */
	private ProfileUtil() {
		this.clear();
	}

	/**
	 * インスタンス生成.
	 *
	 * @return プロファイルユーティリティクラス
	 *
	 */
	public static ProfileUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ProfileUtil();
		}

		return mInstance;
	}


	/**
	 * 時間計測用.
	 */
	private long mOldTime   = 0;

	private long mTotalTime = 0;

	private long mTimeLag   = 0;

	/**
	 *
	 * @param title	タイトル
	 *
	 */
	public void printTimeLog(String title) {
		Log.d(TAG,"-------------------");
		// Zero means no baseline yet. For example, calls at 1000, 1250 and 1600 ms log total 250
		// with lag 250, then total 600 with lag 350.
		if (mOldTime == 0.0) {
			mOldTime=new Date().getTime();
			Log.d(TAG,"::" + 0);
		} else {
			long nowTime = new Date().getTime();
			Log.d(TAG,"old::" + mOldTime );
			Log.d(TAG,"new::" + nowTime );

			mTimeLag    =  nowTime - mOldTime;
			mTotalTime += mTimeLag;
			mOldTime= nowTime;

			Log.d(TAG,title + "::" + mTotalTime + "  timeLag=>" + mTimeLag);
		}
	}


	/**
	 * 変数をクリアする.
	 */
	public void clear() {
		mOldTime   = 0;
		mTotalTime = 0;
		mTimeLag   = 0;
	}
}
