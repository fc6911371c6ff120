/*
 * Base AsyncTask that runs a subclass's excute on a background thread and then reports the outcome
 * to an IAppCallback on the UI thread. Any exception thrown by excute becomes a failed AppResult.
 * Which callback runs depends only on whether the result carries a throwable. excute is
 * package-private, so subclasses must live in this package.
 */
package jp.prilevo.cloudnine9.task;

import android.content.Context;
import android.os.AsyncTask;

import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;

public abstract class AppTask extends AsyncTask<AppParams, Integer, AppResult> {
	
	// コンテキスト
	Context context = null;
	// コールバック
	IAppCallback callback = null;
	
	protected AppTask(Context context, IAppCallback callback) {
		
		this.context = context;
		this.callback = callback;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected AppResult doInBackground(AppParams... params) {
		
		AppResult response = null;
		
		// スレッドの優先順位を下げる
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		
		try {
			// Only the first parameter is used; when none is supplied, excute receives null.
			if (params != null && params.length != 0) {
				response = this.excute(params[0]);
			} else {
				response = this.excute(null);
			}
		} catch(Exception e) {
			// Wrapping the exception here means onPostExecute still gets a result instead of the
			// task ending with the exception.
			response = new AppResult(false, e);
		}
		
		return response;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(AppResult result) {
		super.onPostExecute(result);
		if (callback != null) {
			// Success is decided by getTh being null, not by the success flag, so a result built
			// with false but no throwable still goes to successCallback.
			if (result.getTh() == null) {
				
				// 成功コールバック
				callback.successCallback(result);
			} else {
				
				// 失敗コールバック
				callback.failureCallback(result);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	/**
	 * 処理実行部分
	 * 非同期にしたい処理部分をサブクラスに記述する
	 *
	 */
	abstract AppResult excute(AppParams params) throws Exception;
}
