/*
 * Start-up screen that gets the storage and camera permissions, prepares device data and runs the
 * version check before opening the main screen. onCreate hands control to
 * MainActivityPermissionsDispatcher, which calls initialize once both permissions are granted.
 * initialize caches the screen size, cleans the image cache and starts VersionManager with this
 * activity as its IAppCallback, so the outcome arrives in successCallback or failureCallback.
 * Separately, the first window focus after the storage grant derives the status bar height into
 * the shared TerminalInfoCache. onResume copies push extras from the launching intent into
 * AppApplication for later screens to read.
 */
package jp.prilevo.cloudnine9.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import jp.prilevo.cloudnine9.R;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.beacon.BeaconSensing;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.logic.ImageManager;
import jp.prilevo.cloudnine9.logic.VersionManager;
import jp.prilevo.cloudnine9.task.result.VersionCheckResult;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 最初の画面プロセスを行う。
 *  実処理
 *  ・端末情報(画面サイズ・ステータスバーの高さ)
 *  ・キャッシュのクリーンアップ
 *  ・バージョンチェック
 */
public class MainActivity extends Activity implements IAppCallback {

    /**
     * Update URL kept between successCallback and the dialog button that calls newVersionApp; it
     * stays null unless the result code is NG_A.
     */
    private String url = null;
    /**
     * Focus can change many times, so this flag makes the status bar measurement run only once per
     * activity instance.
     */
    private boolean isCachedTerminalInfo = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // Calls initialize at once if both permissions are already granted; otherwise it shows the
        // rationale or asks the system, and the answer comes back through
        // onRequestPermissionsResult.
        MainActivityPermissionsDispatcher.initializeWithPermissionCheck(this);

        //通知チャネルの設定。
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT){
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
	}


    /**
     * 自動的に呼ばれるフォーカス変更を検知
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        //アプリ利用開始時に1度だけ通る
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && !isCachedTerminalInfo){
            isCachedTerminalInfo = true;
            getTerminalStatusBarInfo();
        }
    }

    /**
     * GCMのメッセージがインテントにある場合は、アプリケーションコンテキストの
     * GCMメッセージにセットする。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // getIntent returns the intent that started the activity, so the same extras are copied
        // again on every resume.
        setGcmMessage();
    }

    private void setGcmMessage() {
        // インテントからGCMのメッセージとタブIDを取得し、アプリケーションコンテキストに保持する。
        Intent intent = getIntent();
        if(intent != null) {
            String gcmMessage = intent.getStringExtra("GCM_MESSAGE");
            // Only values that pass StringUtil.isNotNull overwrite the stored ones, so a launch
            // without extras leaves an earlier message in place.
            if(StringUtil.isNotNull(gcmMessage)) {
                AppApplication.getInstance().setGcmMessage(gcmMessage);
            }
            String gcmChangetab = intent.getStringExtra("GCM_CHANGETAB");
            if(StringUtil.isNotNull(gcmChangetab)) {
                AppApplication.getInstance().setGcmChangeTab(gcmChangetab);
            }
        }
    }

    /**
     * Pixel sizes are stored as decimal strings, for example a width of 1080 becomes "1080".
     */
    public void terminalInfoCacheInit(){
        TerminalInfoCache cache = TerminalInfoCache.getInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //画面の解像度を設定
        cache.setWidthPixels(Integer.toString(metrics.widthPixels));
        cache.setHeightPixels(Integer.toString(metrics.heightPixels));
    }

    /**
     * [端末共通情報としてステータスバーの高さをキャッシュ]
     * →キーボード表示・非表示に紐づくレイアウト変更のイベントをfireした際に利用
     */
    private void getTerminalStatusBarInfo() {

        TerminalInfoCache cache = TerminalInfoCache.getInstance();

        //ステータスバーを含めた解像度を設定
        RelativeLayout topLayout = findViewById(R.id.topLayout);

        // Height of the root layout, which sits below the status bar, so the gap between it and
        // the full screen height is the bar.
        int topHeight = topLayout.getHeight();
        //キャッシュから高さが取れなかったらもう1度作成
        try {
            // Probe call. A NullPointerException is treated as "no height cached", and the cache
            // is filled again before the real read below.
            cache.getHeightPixelsForDouble();
        } catch(NullPointerException e) {
            e.printStackTrace();
            terminalInfoCacheInit();
            cache = TerminalInfoCache.getInstance();
        }
        // Example: a cached height of 1920 and a topLayout height of 1848 give a status height of
        // 72; the int cast drops any fraction.
        int statusHeight = (int) (cache.getHeightPixelsForDouble() - topHeight);
        cache.setStatusHeightPixels(Integer.toString(statusHeight));

        //TerminalInfoCacheデータをシリアライズして保存
        cache.doSerialize();
    }

	@Override
	public void successCallback(AppResult result) {
		// The cast assumes the version check is the only work that reports to this callback.
		VersionCheckResult versionCheckResult = (VersionCheckResult) result;
		Log.d(this.getClass().getSimpleName(), "バージョンチェック終了 code:" + versionCheckResult.getCode().getCode());

		// NG_A stops start-up. The dialog's button only opens the update URL, and the return keeps
		// DispatchActivity from opening.
		if (versionCheckResult.getCode() == EnumConst.VERSION_CODE.NG_A) {
			// 強制アップデート実装
			this.url = versionCheckResult.getUrl();
			ViewUtil.showSimpleDialog(this, versionCheckResult.getMsg(), new DialogInterface.OnClickListener() {
		    	@Override
		        public void onClick(DialogInterface dialog, int which) {
		    		newVersionApp();
		    	}	
		    });
			return;
		}

		// Reached for every code other than NG_A, just before the main screen opens.
		BeaconSensing.initiator.setUserRegistered();

		// メイン画面を開く
		Intent intent = new Intent(this, DispatchActivity.class);
		// Passes the version result code on, so the next screen receives the code as well as the
		// navigation.
		intent.putExtra("VERSION_CODE", versionCheckResult.getCode());
		startActivity(intent);
	}

	/**
	 * バージョンチェック 失敗エラー
	 */
	@Override
	public void failureCallback(AppResult result) {
		Log.e(this.getClass().getSimpleName(), "例外情報を取得しました。アプリを終了します。", result.getTh());
		ViewUtil.showSimpleDialog(this, "エラーが発生しました。処理を終了します。", new DialogInterface.OnClickListener() {
	    	@Override
	        public void onClick(DialogInterface dialog, int which) {
	    		MainActivity.this.finish();
	    		// Ends the whole process after finishing this activity, not just the screen.
	    		android.os.Process.killProcess(android.os.Process.myPid());
	    	}	
	    });
	}

	/**
	* [新バージョンへ誘導]
	*/
	private void newVersionApp() {
	    // Opens the URL saved in successCallback with whatever app handles ACTION_VIEW for it.
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
	    startActivity(intent);
	}

	/**
	 * Called by the permission dispatcher once both permissions are granted. Any exception from
	 * the three steps goes to failureCallback, whose dialog then ends the process.
	 */
	public void initialize() {
    	try {
            //端末情報キャッシュ
    	    terminalInfoCacheInit();

    	    //キャッシュクリーンアップ
            ImageManager.getInstance().cacheCleanup();

    		// バージョンチェック
    		new VersionManager(this).versionCheck();
    	} catch (Exception e) {
    		this.failureCallback(new AppResult(false, e));
    	}
	}

	/**
	 * Called when the system says a rationale should be shown. OK is the only button, and it
	 * continues with the system permission request through request.proceed.
	 */
	void onShowRationale(final PermissionRequest request) {
		new AlertDialog.Builder(this)
				.setTitle("警告")
				.setMessage("アプリを使いたい場合は、以下のアプリの権限を許可してください。\n"
						+ "- \"ストレージ\" の権限を許可しないとアプリの初期情報を記録できません。\n"
						+ "- \"カメラ\" の権限を許可しないとアプリでの QR コード読み取りによる特典が受け取れません。\n")
				.setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								request.proceed();
							}
						})
				.show();
	}

	void deniedPermission(){
        // If a rationale can still be shown, the user can be asked again later, so a toast is
        // enough. Otherwise the permission can only be granted from the app's settings page, so
        // the dialog links there.
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "アプリを初期化できませんでした。", Toast.LENGTH_LONG).show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("アプリを初期化できません")
                    .setMessage("アプリを初期化可能にするには、アプリの権限からご自身で権限を許可して頂く必要があります。")
                    .setPositiveButton("設定画面へ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Opens the system details screen for this package, where the
                            // permissions can be switched on.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("今はしない", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Lets the dispatcher match REQUEST_INITIALIZE and then call either initialize or
		// deniedPermission.
		MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}
}
