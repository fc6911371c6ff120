/*
 * Repeating timer, with Long.MAX_VALUE as its total duration, that reports each interval to its
 * fragment as a timer event. The first tick is swallowed, and restart cancels and starts the timer
 * again so that the rule applies anew.
 */
package jp.prilevo.cloudnine9.logic;

import android.os.CountDownTimer;
import android.util.Log;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;

/**
 * タイマーイベントオブジェクト
 * 一定時間毎にonTickイベントを飛ばす
 *
 */
public class Timer extends CountDownTimer {

	/** フラグメント */
	private IFragmentDelegation _fragment;

	// コールバック情報
	private CallBackInfo _tickCallbackCache = null;

	private boolean isCalledFirstTick = false;

	/**
	 * コンストラクタ
	 * @param timer
	 * @param intervalTime
	 * @param f
	 */
	public Timer(String timer, long intervalTime, IFragmentDelegation f) {
		super(Long.MAX_VALUE, intervalTime);
		_fragment = f;
		_tickCallbackCache = new CallBackInfo();
		// The timer name travels in the callback info passed on every tick.
		_tickCallbackCache.timer = timer;
	}

	@Override
	public void onFinish() {
		Log.w(this.getClass().getSimpleName(), "Reach end of the timer.");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// 初回のonTickは発火させない
		if (isCalledFirstTick) {
			// This needs _fragment, which dispose sets to null, so cancel the timer before
			// disposing it.
			_fragment.endBehavior(EnumConst.EVENT_TYPE.timer, null, _tickCallbackCache);
		}
		isCalledFirstTick = true;
	}

	public void dispose() {
		_tickCallbackCache = null;
		_fragment = null;
	}

	/**
	 * タイマーリセットする
	 */
	public void restart() {
		this.cancel();

		isCalledFirstTick = false;

		this.start();
	}
}
