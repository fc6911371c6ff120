/*
 * Starts the app by making sure an app context is loaded, then forwards the launch intent to one
 * of two frame activities. loadAppContext reads and parses the context from disk into
 * AppContextCache unless the intent carries a version code other than NG_D. If loading fails, a
 * dialog ends the process and onCreate stops there. Otherwise the tab bar style of the cached
 * context chooses the tab frame or the slide menu frame, and all incoming extras are passed on
 * together with IS_SIDE_MENU.
 */
package jp.prilevo.cloudnine9.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.constants.DebugConfig;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.datacontainer.appcontext.AppContext;
import jp.prilevo.cloudnine9.parser.AppContextParser;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * 無地のDispatchActivity
 * <p>
 * 遷移先を、タブのTabFrameFragmentActivityにするか、
 * サイドメニューのスライドメニューになるTobiramenuFrameFragmentActivityにするかで分岐する。
 */
public class DispatchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // StrictMode defaults are turned on only when the debug view is enabled, before the disk
        // reading below, so that reading is reported too.
        if (DebugConfig.isDebugView) {
            StrictMode.enableDefaults();
        }

        super.onCreate(savedInstanceState);

        // AppContextをDiskから読み込んで状態を保持しておく。読み込めなければダイアログで終了する。
        if (!loadAppContext()) {
            // Nothing is started when loading failed; the activity stays up only to show the
            // closing dialog.
            return;
        }

        Intent intent = null;
        // When a version code other than NG_D was passed, no disk read happened, so the cache must
        // already hold a context here.
        boolean isSlideMenu = ViewUtil.isSlideMenu(AppContextCache.getInstance().getContext().tabBar.style);
        // TabFrameFragmentActivity のパターン
        if (!isSlideMenu) {
            intent = new Intent(this, TabFrameFragmentActivity.class);
        }
        // TobiramenuFrameFragmentActivity のパターン
        else {
            intent = new Intent(this, TobiramenuFrameFragmentActivity.class);
        }

        intent.putExtras(getIntent()); // 現行のIntentを渡す
        intent.putExtra("IS_SIDE_MENU", isSlideMenu); // メニュー種別の情報をセット
        startActivity(intent);
    }

    /**
     * AppContextデータを読み込む。バージョンチェック結果がない、またはNG_Dの場合はディスクから読み出す。
     * @return false when it failed and the dialog that ends the app is shown
     */
    private boolean loadAppContext() {
        try {
            // An intent without extras, such as a launcher's, has no version code either.
            EnumConst.VERSION_CODE versionCode = (EnumConst.VERSION_CODE) getIntent().getSerializableExtra("VERSION_CODE");
            // ディスクからAppContextデータを読み込む。
            if (versionCode == null || versionCode == EnumConst.VERSION_CODE.NG_D) {
                if (versionCode == null) {
                    Log.e(getClass().getSimpleName(), "バージョンチェック結果がパラメータに含まれていません。");
                    Log.e(getClass().getSimpleName(), "新たにappContext定義を読み込みます。");
                }
                // The file sits under the root zip directory; a failure to read or parse it throws
                // into the catch below.
                byte[] xml = FileUtil.readFileToByte(PropertiesConst.ROOT_ZIP_DIR_NAME + "/" + PropertiesConst.APPCONTEXT_XML_NAME);
                AppContextParser parser = new AppContextParser(xml);
                AppContext context = parser.loadAppContext();
                // Replaces the cached context, which onCreate reads right after this returns.
                AppContextCache.getInstance().setContext(context);
            }
            return true;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "例外情報を取得しました。アプリを終了します。", e);
            // 終了する。
            ViewUtil.showSimpleDialog(this, "エラーが発生しました。処理を終了します。", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    // finish alone would leave the process running; killing it ends the app once
                    // the user taps the dialog.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            // Tells onCreate not to start either frame activity.
            return false;
        }
    }

}
