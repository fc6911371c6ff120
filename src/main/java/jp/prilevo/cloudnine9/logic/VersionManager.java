/*
 * Runs the app's version check against a server and acts on the result code it returns. Each
 * request is built by cacheLoad, which puts the cached uiid, the installed versionName and the
 * cached data version into the shared vcParams. The request is then sent through a
 * VersionCheckTask. When this object is the callback, an OK result stores the parsed info and
 * uiid. NG_D starts a ManifestTask whose result comes back here, and OK, NG_A and the manifest
 * result are forwarded to the context when it implements IAppCallback. The receiver overload uses
 * its own callback instead, retrying network and hash failures up to a limit. The info field
 * written by parseVersionCheckResult is read by every later step.
 */
package jp.prilevo.cloudnine9.logic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.cache.UiidCache;
import jp.prilevo.cloudnine9.cache.VersionInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst.VERSION_CODE;
import jp.prilevo.cloudnine9.constants.MessageConst;
import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.contents.behavior.ICheckVersionResultReceiver;
import jp.prilevo.cloudnine9.datacontainer.versioninfo.VersionInfo;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.exception.HttpAccessFailedException;
import jp.prilevo.cloudnine9.exception.InvalidHashException;
import jp.prilevo.cloudnine9.parser.VersionInfoParser;
import jp.prilevo.cloudnine9.task.ManifestTask;
import jp.prilevo.cloudnine9.task.VersionCheckTask;
import jp.prilevo.cloudnine9.task.param.ManifestParam;
import jp.prilevo.cloudnine9.task.param.VersionCheckParams;
import jp.prilevo.cloudnine9.task.result.HttpAccessResult;
import jp.prilevo.cloudnine9.task.result.ManifestTaskResult;
import jp.prilevo.cloudnine9.task.result.VersionCheckResult;
import jp.prilevo.cloudnine9.utility.HttpRequestUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * バージョンマネージャクラス
 *
 *
 */
public class VersionManager implements IAppCallback {


	//---------- インスタンス変数 ----------

	/** バージョン情報キャッシュ */
	private VersionInfoCache versionInfoCache = null;

	/** アプリ内で一意に割り当てられるID情報のキャッシュ */
	private UiidCache uiidCache = null;

	/** バージョンチェック用のパラメータ */
	private VersionCheckParams vcParams = null;

	/** バージョン情報 */
	private VersionInfo info = null;

	/** バージョンマネージャの呼び出し元レシーバ */
	private Context context = null;


	//---------- Constructor ----------

	/**
	 * コンストラクタ
	 */
	public VersionManager(Context context) {
		// The context is used both to run the tasks and show dialogs and, when it implements
		// IAppCallback, as the final receiver of results.
		this.context = context;
		this.versionInfoCache = new VersionInfoCache();
		this.uiidCache = new UiidCache();
		this.vcParams = new VersionCheckParams();
	}


	//---------- パブリックメソッド ----------

	/**
	 * バージョンチェック要求います。
	 */
	public void versionCheck() {
		//キャッシュ読込
		cacheLoad(this.vcParams);
		// Passing this routes the result to successCallback or failureCallback below, which update
		// the caches.
		new VersionCheckTask(context, this).execute(vcParams);
	}

	/**
	 * ICheckVersionResultReceiverインターフェースを引数として受け取って
	 * 指定されたリスナーにバージョンチェック結果を通知します。
	 *
	 * @param receiver バージョンチェック結果を通知するリスナー。
	 */
	public void versionCheck(ICheckVersionResultReceiver receiver) {
		// Starts the retry count at zero.
		versionCheck(receiver, 0);
	}

	/*
	 * ICheckVersionResultReceiverインターフェースを引数として受け取って
	 * 指定されたリスナーにバージョンチェック結果を通知します。
	 *
	 * @param listener バージョンチェック結果を通知するリスナー。
	 * @param retryCount リトライ回数。
	 * @return なし
	 * @permission private
	 */
	private void versionCheck(final ICheckVersionResultReceiver listener, final int retryCount) {
		final int cRetryCount;
		// Retry cap: the call with retryCount 9 still runs, so at most ten requests go out; after
		// the tenth retryable failure the listener is told the check failed.
		if(retryCount >= PropertiesConst.CHECK_VERSION_BEHAVIOR_RETRY_LIMIT) {
			listener.onFailed();
			return;
		} else {
			// The count handed to the next attempt if this one fails with a retryable error.
			cRetryCount = retryCount + 1;
		}

		//キャッシュ読み込み
		cacheLoad(vcParams);

		// This callback does not use the handlers of this class, so on this path the caches are
		// not updated, no manifest download starts and no dialog is shown.
		new VersionCheckTask(context, new IAppCallback() {

			@Override
			public void successCallback(AppResult result) {
				// Parsing also overwrites the shared info field.
				VersionCheckResult versionCheckResult = parseVersionCheckResult(result);
				listener.onReceive(versionCheckResult);
			}

			@Override
			public void failureCallback(AppResult result) {
				Throwable th = result.getTh();
				// Only network and hash failures retry, immediately and without a dialog; any
				// other failure ends the check.
				if((th instanceof HttpAccessFailedException) || (th instanceof InvalidHashException)) {
					versionCheck(listener, cRetryCount);
				} else {
					listener.onFailed();
				}
			}

		}, false).execute(vcParams);

	}

	/**
	 * キャッシュ読込
	 *
	 * @param params
	 */
	private void cacheLoad(VersionCheckParams params){
		// When no uiid is cached, an empty string is sent.
		String uiid = uiidCache.getUiid();
		if(uiid == null) {
			uiid = "";
		}
		params.setUuid(uiid);

		PackageManager pm = AppApplication.getInstance().getPackageManager();
		String version = null;
		try {
			// Reads the versionName of the installed package. A lookup failure is rethrown
			// unchecked, so versionCheck throws before any task starts.
			PackageInfo info = pm.getPackageInfo(AppApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			Log.e(HttpRequestUtil.class.getSimpleName(), "アプリバージョンの取得に失敗しました。");
			throw new AppRuntimeException(e);
		}
		params.setAppVersion(version);

		// The data version comes from the cached VersionInfo and falls back to an empty string
		// when null.
		String dataVersion = versionInfoCache.getVersionInfo().info.versions.data;
		if(dataVersion == null) {
			dataVersion = "";
		}
		params.setDataVersion(dataVersion);
	}


	//---------- IAppCallbackインターフェース実装 ----------

	@Override
	public void successCallback(AppResult result) {
		// This handler gets two result kinds: HttpAccessResult from VersionCheckTask, and
		// ManifestTaskResult from the ManifestTask started in the NG_D case.
		if(result instanceof HttpAccessResult) {
			VersionCheckResult versionCheckResult = parseVersionCheckResult(result);
			//バージョンチェック通信結果チェック
			if(versionCheckResult.getCode() == null) {
				// A null code means the server's code has no VERSION_CODE match. The error is
				// passed through failureCallback as an AppRuntimeException, which is neither
				// retryable type, so it reaches the context's failureCallback.
				Log.e(this.getClass().getSimpleName(), "規定外のリザルトコード値を検出しました。 code[" + info.result.code + "]");
				failureCallback(new AppResult(false, new AppRuntimeException()));
				return;
			}

			switch(versionCheckResult.getCode()) {
				case OK:
					// Only OK stores the info, and the cached uiid is replaced only when the
					// response carries a non-null one.
					this.versionInfoCache.setVersionInfo(info);
					if(StringUtil.isNotNull(info.info.uiid)) {this.uiidCache.setUiid(info.info.uiid);}
					if(this.context instanceof IAppCallback) {
						((IAppCallback)this.context).successCallback(versionCheckResult);
					}
					break;
				case NG_D:
					//ダウンロードタスク実行
					ManifestParam param = new ManifestParam();
					// The download URL and hash come from the info just parsed. ManifestTask
					// reports back to this object with a ManifestTaskResult.
					param.setUrl(info.info.downloadUrl.text);
					param.setHash(info.info.downloadUrl.hash);
					param.setInfo(info);
					new ManifestTask(this.context, this).execute(param);

					//アプリ側メッセージ表示はなし
					break;
				// NG_A is forwarded without touching the caches.
				case NG_A:
					if(this.context instanceof IAppCallback) {
						((IAppCallback)this.context).successCallback(versionCheckResult);
					}
					break;
				// Any other code ends here without notifying anyone.
				default:
					break;
			}
		} else if (result instanceof ManifestTaskResult) {
			// The manifest path does not parse again, so info is still the version-check response.
			// Unlike OK, the uiid is stored here even when null.
			this.versionInfoCache.setVersionInfo(info);
			this.uiidCache.setUiid(info.info.uiid);

			// The code reported to the context comes from the manifest result's own info.
			VERSION_CODE code = VERSION_CODE.codeToEnum(((ManifestTaskResult)result).getInfo().result.code);
			// The URL and message are left empty for this result.
			VersionCheckResult versionCheckResult = new VersionCheckResult(true, code, "", "", null);
			if(this.context instanceof IAppCallback) {
				((IAppCallback)this.context).successCallback(versionCheckResult);
			}
		}
	}

	/**
	 * バージョンチェック結果解析
	 *
	 * @param result
	 * @return
	 */
	private VersionCheckResult parseVersionCheckResult(AppResult result) {

		//XML解析
		VersionInfoParser parser = new VersionInfoParser(((HttpAccessResult)result).getResponseData());
		// Stored in the field so that successCallback and retryManifestSetup can read it after
		// this returns.
		info = parser.loadVersionInfo();

		//バージョンチェック通信結果チェック
		VERSION_CODE code = VERSION_CODE.codeToEnum(info.result.code);

		String url = info.info.appStoreUrl;
		String msg = info.result.msg;

		return new VersionCheckResult(true, code, url, msg, null);
	}

	@Override
	public void failureCallback(AppResult result) {

		Throwable th = result.getTh();

		// These two failures show a dialog. Its button reruns whichever step failed, chosen by the
		// result's type.
		if((th instanceof HttpAccessFailedException) || (th instanceof InvalidHashException)) {

			String message = null;
			if(th instanceof HttpAccessFailedException) {
				message = MessageConst.ERROR_NETWORK;
			} else {
				message = MessageConst.ERROR_HASH;
			}

			if(result instanceof HttpAccessResult) {
				ViewUtil.showSimpleDialog(
					this.context
					, message
					, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reuses vcParams from the last cacheLoad without reloading.
							retryVersionCheck();
						}
					}
				);
			} else if(result instanceof ManifestTaskResult) {
				ViewUtil.showSimpleDialog(
					this.context
					, message
					, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							retryManifestSetup();
						}
					}
				);
			}
		} else {
			// All other failures go to the context.
			if(this.context instanceof IAppCallback) {
				((IAppCallback)this.context).failureCallback(result);
			}
		}
	}

	/**
	 * バージョンチェックリトライ
	 */
	private void retryVersionCheck() {
		// Retries started from the dialog have no count, so the user can repeat them without
		// limit.
		VersionCheckTask task = new VersionCheckTask(this.context, this);
		task.execute(vcParams);
	}

	/**
	 * マニフェスト設定リトライ
	 */
	private void retryManifestSetup() {
		// Rebuilds the download request from the stored info, the same way as the NG_D case.
		ManifestParam param = new ManifestParam();
		param.setUrl(info.info.downloadUrl.text);
		param.setHash(info.info.downloadUrl.hash);
		param.setInfo(info);
		new ManifestTask(this.context, this).execute(param);
	}

}
