package jp.prilevo.cloudnine9.contents.customview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.EventScheduler;
import jp.prilevo.cloudnine9.contents.behavior.AppBehavior;
import jp.prilevo.cloudnine9.contents.event.WillLoadUrlEvent;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.utility.HttpRequestUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * Webビュー拡張
 */
public class WebViewClient extends android.webkit.WebViewClient {

    /**
     * 変数：WebView
     */
    private android.webkit.WebView mWebView;

    /**
     * フラグメント代理人
     */
    private IFragmentDelegation _fragment;

    /**
     * URLの読み込み設定
     */
    private List<WillLoadUrlEvent> _willLoadEventList;

    /**
     * Webの進む・戻る・更新・停止コンポーネントの有効・無効ステータスを管理する。
     */
    public class NavigationStatus {

        /**
         * 戻るが可能かどうかのステータス
         */
        boolean canBack;

        /**
         * 進むが可能かどうかのステータス
         */
        boolean canForward;

        /**
         * 再読込が可能かどうかのステータス
         */
        boolean canReload;

        /**
         * 停止が可能かどうかのステータス
         */
        boolean canStop;

        /**
         * デフォルトコンストラクタ。
         * すべてのステータスはfalseで初期化される
         */
        public NavigationStatus() {
            // All flags start false; the page callbacks then set each one for the event they
            // report.
            this.canBack = false;
            this.canForward = false;
            this.canReload = false;
            this.canStop = false;
        }

        @Override
        public String toString() {
            return String.format("Back=%s, Forward=%s, Reload=%s, Stop=%s",
                    canBack, canForward, canReload, canStop);
        }
    }

    /**
     * 登録された {@link WebToolView} ComponentにWebNavigationステータスを変化を通知するリスナー
     */
    private ArrayList<OnWebNavStausChangedListener> _onWebStausChangedListeners;

    /**
     * アプリがインストールされているかどうかの判定を行う。
     * <p>Intentには{@code PackageName} プロバイダでの検索であるため、スキームではない。
     *
     * @param packageName アプリケーションを識別するパッケージ名
     * @return アプリがインストールされている場合はtrue
     */
    public boolean isAppInstalled(String packageName) {
        // The package manager returns a launch intent only for an installed package with a
        // launchable activity.
        Intent intent = AppApplication.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);

        return intent==null ? false : true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        boolean bRes = false;
        Intent intent;

        // Returns true when the load is handled here, so the WebView does not load the URL itself.
        if (url.startsWith("tel:")) {
            //電話のための対応
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            // Goes through the local startActivity so a device without a matching app only logs
            // the failure.
            startActivity(view, intent);
            bRes = true;
        } else if (url.startsWith("mailto:")) {
            //メールのための対応
            intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
            startActivity(view, intent);
            bRes = true;
        } else {
            //LINEのための対応
            if(url.startsWith("intent://")) {
                // The link is handed on only when the named app is installed; otherwise bRes stays
                // false and the WebView loads the URL.
                if ( isAppInstalled("jp.naver.line.android") ) {
                    intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setData(Uri.parse("line://"));
                    view.getContext().startActivity(intent);
                    bRes = true;
                }
            } else {
                //"browser://" と "browser-ssl://" はブラウザースキーム指定で使う独自の考え方
                //googleマップには http(s)の処理の前に geo: への変換が必要
                if ( url!= null && ( url.startsWith("browser-ssl://") || url.startsWith("browser://")) ) {
                    String _url = null;
                    Log.i(this.getClass().getSimpleName(), "url:" + url);
                    if(url.startsWith("browser-ssl://www.google.co.jp/maps/?")) {
                        _url = url.replaceFirst("browser-ssl://www.google.co.jp/maps?", "geo:0,0");
                        Log.i(this.getClass().getSimpleName(), "_url:" + _url);
                        intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else {
                        _url = url.replaceFirst("browser-ssl://", "https://");
                        _url = _url.replaceFirst("browser://", "http://");
                    }
                    intent=new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                    view.getContext().startActivity(intent);
                    bRes = true;
                } else {
                     //URLに対応するスキームイベントをチェック
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                         bRes = checkWillLoadEvent(view, url, true);
                     }
                }

            }
        }
        return bRes;    //shouldOverrideUrlLoadingの処理がここで完結する場合はtrue
    }

    /**
     * 電話・メールのアプリを開く。アプリがない端末ではログのみ残す。
     */
    private void startActivity(android.webkit.WebView view, Intent intent) {
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(this.getClass().getSimpleName(), "対応するアプリがありません。url:" + intent.getData(), e);
        }
    }

    /**
     * イベント一覧に対に合致するものがあれば処理を行う。
     *
     * @param view WebView
     * @param url URL
     * @param loadFlg 読み込み指定を処理するかどうか
     * @return WebViewでの読み込みを止める場合はtrue
     */
    public boolean checkWillLoadEvent(android.webkit.WebView view, String url, boolean loadFlg) {
        // With no events registered, every URL is left to load normally.
        if (_willLoadEventList == null) {
            return false;
        }

        //登録されたイベントを順に処理する
        for(WillLoadUrlEvent e : _willLoadEventList) {
            if (e == null) {
                continue;
            }
            if (StringUtil.isNull(e.getUrl())) {
                continue;
            }
            if (url == null) {
                continue;
            }
            if (url.startsWith(e.getUrl())) {
                //URLがマッチすれば行動を実行
                List<AppBehavior> list = e.getBehaviors();
                if (list != null && !list.isEmpty()) {
                    EventScheduler scheduler = AppApplication.getInstance().getEventScheduler();
                    // The behaviors run with the delegation last set through
                    // setFragmentDelegation.
                    scheduler.addSchedule(list, _fragment);
                    scheduler.executeSchedule();
                }

                //表示指定がtrueならWebView側でそのまま読み込む
                EnumConst.TF enm = EnumConst.TF.getEnum(e.getShow());
                // show true lets the WebView load the page even after the behaviors have run.
                if (enm.getBoolean()) {
                    return false;
                }

                //trueだったら停止し、呼び出し元に別スレッド内で非同期に戻す
                if (loadFlg) {
                    enm = EnumConst.TF.getEnum(e.getLoad());
                    // With load true the URL is still requested by a background GET whose result
                    // is discarded; any error is only logged.
                    if (enm.getBoolean()) {
                        final String url_ = url;
                        (new AsyncTask<AppParams, Integer, AppResult>() {
                            @Override
                            protected AppResult doInBackground(AppParams... params) {
                                try {
                                    HttpRequestUtil.sendGet(url_, null);
                                } catch (Throwable thr) {
                                    Log.e(getClass().getSimpleName(), "WebClientからのHTTPリクエスト送信でエラーが発生しました。",thr);
                                }
                                return null;
                            }
                        }).execute(new AppParams[] {new AppParams()});
                    }
                    // In both load cases the WebView is told not to load the URL.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        NavigationStatus status = new NavigationStatus();
        // After a page finishes, back and forward follow the history, reload is allowed and stop
        // is not.
        status.canBack = view.canGoBack();
        status.canForward = view.canGoForward();
        status.canStop = false;
        status.canReload = true;
        super.onPageFinished(view, url);
        notifyStatusChanged(status);
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        //API < 11 以下はこちらの処理しかない
        int ver = Build.VERSION.SDK_INT;
        if (ver < Build.VERSION_CODES.HONEYCOMB) {
            //イベント一覧チェック
            boolean stoploading = checkWillLoadEvent(view,url, false);
            if(stoploading) {
                view.stopLoading();
            }
        }
        NavigationStatus status = new NavigationStatus();
        // While loading, only stop is enabled; back and forward are reported false regardless of
        // history.
        status.canBack = false;
        status.canForward = false;
        status.canStop = true;
        status.canReload = false;
        super.onPageStarted(view, url, favicon);
        notifyStatusChanged(status);
    }

    /**
     * URLの処理をフックするイベントを追加する。
     * @param event 設定スキーマ
     */
    public void addWillLoadEvent(WillLoadUrlEvent event) {
        // Events accumulate in order; a URL matching several is handled by the first one added.
        if(_willLoadEventList == null) {
           _willLoadEventList = new ArrayList<>();
        }
        _willLoadEventList.add(event);
    }

    /**
     * @return フラグメントデリゲーション
     */
    public IFragmentDelegation getFragmentDelegation() {
        return _fragment;
    }

    /**
     * フラグメントデリゲーションを設定
     * @param fragment_ フラグメントデリゲーション
     */
    public void setFragmentDelegation(IFragmentDelegation fragment_) {
        this._fragment = fragment_;
    }

    /**
     * {@link WebToolView} へWebナビゲーションステータスの変化を通知するリスナーインタフェース
     */
    public interface OnWebNavStausChangedListener {

        /**
         * WebViewClientでステータス変化を処理し、登録されたWebToolViewへ変更を通知する
         * @param stat ステータス
         */
        void onWebNavStausChanged(NavigationStatus stat);
    }

    /**
     * Listeners are appended with no duplicate check, so registering the same listener twice gives
     * two notifications per change.
     */
    public void setOnWebStausChangedListeners(OnWebNavStausChangedListener listener_) {
        if (this._onWebStausChangedListeners == null) {
            this._onWebStausChangedListeners = new ArrayList<>();
        }
        this._onWebStausChangedListeners.add(listener_);
    }

    private void notifyStatusChanged(NavigationStatus status) {
        // A listener that throws is logged and skipped so the remaining listeners are still
        // notified.
        if(this._onWebStausChangedListeners == null) return;
        for( OnWebNavStausChangedListener listener: this._onWebStausChangedListeners) {
            if (listener == null) continue;
            try {
                listener.onWebNavStausChanged(status);
            } catch (Exception e_) {
                Log.e("web", "ナビゲーションステータス変更処理の委譲に失敗");
            }
        }
        Log.i("web", status.toString());
    }
}
