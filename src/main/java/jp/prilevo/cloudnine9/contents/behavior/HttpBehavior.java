/*
 * Runs an HTTP request described by parsed content and tells a listener how it ended. execute
 * starts a BehaviorTask only when the context is a FrameFragmentActivity. executeTask, the
 * background step declared by IBehaviorTask, first runs buildRequestParameter, which turns each
 * parsed request item into a multipart body keyed by the item's name. It then picks GET or POST
 * and hands the map and the bound URL to HttpRequestUtil.send. parse and setAttribute must have
 * filled the items, url, method and id beforehand. The success and failure callbacks pass a
 * CallBackInfo carrying this id to the listener, then end the event schedule.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.cache.GcmRegIdCache;
import jp.prilevo.cloudnine9.cache.UiidCache;
import jp.prilevo.cloudnine9.cache.VersionInfoCache;
import jp.prilevo.cloudnine9.constants.DebugConfig;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.contents.customview.IGetHttpRequestData;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.exception.HttpAccessFailedException;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.parser.IContentParseExtendable;
import jp.prilevo.cloudnine9.task.BehaviorTask;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.HttpRequestUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpBehavior extends AppBehavior implements IBehaviorTask, IContentParseExtendable, IAttributeHolder {

    private static final long serialVersionUID = 1L;
    private static final String ATTR_NAME_URL = "url";
    private static final String ATTR_NAME_METHOD = "method";
    private static final String ATTR_NAME_ID = "id";
    /**
     * The attribute names this behavior accepts; setAttribute recognizes the same three names and
     * ignores any other.
     */
    private static final String[] ATTR_SET = {
            ATTR_NAME_METHOD, ATTR_NAME_URL, ATTR_NAME_ID
    };

    public String id;
    /**
     * Mutated on every build: buildRequestParameter turns an empty value into GET and forces POST
     * when a photo item is present.
     */
    public String method;
    /**
     * Stored unbound; getUrl substitutes bind parameters only when the request is sent.
     */
    public String url;

    /**
     * Filled by parse and iterated by buildRequestParameter without a null check, so parse must
     * run before executeTask.
     */
    public List<HttpRequestBehaviorItem> _httpRequestBehaviorItems;
    /**
     * Recreated on each buildRequestParameter call and null before the first one; transient, so it
     * is not serialized with the behavior.
     */
    private transient HashMap<String, AbstractContentBody> _requestParameters;

    /**
     * In any other context nothing runs and no callback fires.
     */
    public void execute() {
        Context context = this.getContext();
        if (context != null && context instanceof FrameFragmentActivity) {
            new BehaviorTask(context, this).execute((AppParams) null);
        }
    }

    /**
     * HttpRequestBehaviorItemの種類ごとに、<br/>
     * HttpRequest用の送信データ(IGetHttpRequestData)<br/>
     * を生成し、内部に保持する。
     */
    protected void buildRequestParameter() {
        // Any Throwable that escapes the per-item handling, including a failed FCM registration or
        // version lookup, is logged and rethrown as AppRuntimeException, so executeTask stops
        // before sending.
        try {
            // Puts share one map, so two items with the same name send only the value written
            // last.
            this._requestParameters = new HashMap<String, AbstractContentBody>();
            // Set by any photo item, even one whose id and asset are both empty.
            boolean photoFlag = false;

            for (final HttpRequestBehaviorItem item : this._httpRequestBehaviorItems) {
                if (item == null) continue;

                // Stays null when no source is found, which sends the item to the warning branch
                // below.
                IGetHttpRequestData requestData = null;
                if (item instanceof HttpRequestBehaviorItemText) {
                    HttpRequestBehaviorItemText itemText = (HttpRequestBehaviorItemText)item;

                    // テキストビュー
                    requestData = this.getTargetComponent(itemText.id);
                } else if (item instanceof HttpRequestBehaviorItemSwitch) {
                    HttpRequestBehaviorItemSwitch itemSwitch = (HttpRequestBehaviorItemSwitch)item;

                    // スイッチビュー
                    requestData = this.getTargetComponent(itemSwitch.id);
                } else if (item instanceof HttpRequestBehaviorItemString) {
                    // The value goes through BindParamManager.replace at build time, so each
                    // execution sends the bound values current at that moment.
                    HttpRequestBehaviorItemString itemStr = (HttpRequestBehaviorItemString)item;

                    // 文字列
                    requestData = this.createSimpleStringHttpRequestData(BindParamManager.replace(itemStr.value));
                } else if (item instanceof HttpRequestBehaviorItemPhoto) {
                    // Final because the anonymous asset reader below captures it.
                    final HttpRequestBehaviorItemPhoto itemPhoto = (HttpRequestBehaviorItemPhoto)item;
                    photoFlag = true;

                    // A view id takes precedence over an asset; with neither set, requestData
                    // stays null and the item is only logged as missing.
                    if (!StringUtil.isNull(itemPhoto.id)) {
                        // カメラ機能での画像データ
                        requestData = this.getTargetComponent(itemPhoto.id);
                    } else if (!StringUtil.isNull(itemPhoto.asset)) {
                        // 画像資産
                        requestData = new IGetHttpRequestData() {
                            // Runs lazily, inside the guarded put below, so a failed asset lookup
                            // or file read is logged for this item and the remaining items are
                            // still sent.
                            public AbstractContentBody getHttpRequestData() throws UnsupportedEncodingException {
                                // アセットからファイル取得
                                File imageFile = FileUtil.getFile(ViewUtil.getOperationRelativePath(ViewUtil.findAssetByid(itemPhoto.asset).retinaPath));
                                return new FileBody(imageFile, FileUtil.getMIMEType(imageFile));
                            }
                        };
                    }
                } else if (item instanceof HttpRequestBehaviorItemDeviceToken) {
                    // Registration runs first so that setDevicetoken reads the token just stored
                    // in GcmRegIdCache; if registration fails it throws, and the whole build is
                    // aborted.
                    this.registGCM();
                    HttpRequestBehaviorItemDeviceToken itemDeviceToken = (HttpRequestBehaviorItemDeviceToken)item;

                    // プッシュ通知用デバイストークン
                    this.setDevicetoken(itemDeviceToken);
                }

                // 各種Itemの取得結果をHTTPリクエストデータとしてパラメータ値に設定。
                if (requestData != null && !(item instanceof HttpRequestBehaviorItemDeviceToken)) {
                    // Only Exception is caught here, so one failing item is logged and skipped
                    // without stopping the loop.
                    try {
                        this._requestParameters.put(item.name, requestData.getHttpRequestData());
                    } catch (Exception e) {
                        Log.e(this.getClass().getSimpleName(), 
                                String.format("\u30ea\u30af\u30a8\u30b9\u30c8\u30d1\u30e9\u30e1\u30fc\u30bf\u8ffd\u52a0\u4e2d\u306b\u4e88\u671f\u3057\u306a\u3044\u4f8b\u5916\u3092\u6355\u6349\u3057\u307e\u3057\u305f\u3002(%s)", item.name)
                        );
                    }
                } else {
                    Log.w(this.getClass().getSimpleName(), 
                            String.format("HTTP\u30ea\u30af\u30a8\u30b9\u30c8\u51e6\u7406\u5bfe\u8c61\u306e\u30b3\u30f3\u30dd\u30fc\u30cd\u30f3\u30c8\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3002(name=%s)", item.name)
                    );
                }
            }

            // GET/POST判定
            if (StringUtil.isNull(this.method)) {
                // Example: with no method attribute and only text items the request is GET; a
                // single photo item makes it POST, even when the attribute says GET.
                this.method = EnumConst.ATTRIBUTE_METHOD.GET.name();
            }
            if (photoFlag) {
                this.method = EnumConst.ATTRIBUTE_METHOD.POST.name();
            }

        } catch (Throwable th) {
            Log.e(this.getClass().getSimpleName(), "HTTP\u30ea\u30af\u30a8\u30b9\u30c8\u30d1\u30e9\u30e1\u30fc\u30bf\u4f5c\u6210\u4e2d\u306b\u4e88\u671f\u3057\u306a\u3044\u4f8b\u5916\u3092\u6355\u6349\u3057\u307e\u3057\u305f\u3002");
            throw new AppRuntimeException(th);
        }
    }

    // FCM(Firebase Cloud Messaging) デバイストークンセット
    private void setDevicetoken(HttpRequestBehaviorItemDeviceToken itemDeviceToken) throws UnsupportedEncodingException {

        // Each non-empty attribute of the item names a request parameter, and its value is
        // computed on the device. Example: devicetoken="token" and devicemodel="model" add exactly
        // two parameters, token holding the cached registration id and model holding Build.MODEL.
        IGetHttpRequestData requestData;
        UiidCache uuidCache = new UiidCache();
        GcmRegIdCache gcmRegIdCache = new GcmRegIdCache();

        // 引数「アプリの識別名」
        if (StringUtil.isNotNull(itemDeviceToken.appname)) {
            // A fixed literal is sent, not the package name.
            requestData = this.createSimpleStringHttpRequestData("cloudnine9");
            this._requestParameters.put(itemDeviceToken.appname, requestData.getHttpRequestData());
        }

        // 引数「アプリのバージョン」
        if (StringUtil.isNotNull(itemDeviceToken.appversion)) {
            String appVersion = null;
            try {
                // If the package lookup fails, the exception propagates out of
                // buildRequestParameter and no request is sent.
                PackageInfo pInfo = AppApplication.getInstance().getPackageManager().getPackageInfo(AppApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(HttpRequestUtil.class.getSimpleName(), "\u30a2\u30d7\u30ea\u30d0\u30fc\u30b8\u30e7\u30f3\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
                throw new AppRuntimeException(e);
            }
            requestData = this.createSimpleStringHttpRequestData(appVersion);
            this._requestParameters.put(itemDeviceToken.appversion, requestData.getHttpRequestData());
        }

        // 引数「デバイスのUUID」
        if (StringUtil.isNotNull(itemDeviceToken.deviceuid)) {
            requestData = this.createSimpleStringHttpRequestData(uuidCache.getUiid());
            this._requestParameters.put(itemDeviceToken.deviceuid, requestData.getHttpRequestData());
        }

        // 引数「GCMレジストレーションID」
        if (StringUtil.isNotNull(itemDeviceToken.devicetoken)) {
            requestData = this.createSimpleStringHttpRequestData(gcmRegIdCache.getGcmRegId());
            this._requestParameters.put(itemDeviceToken.devicetoken, requestData.getHttpRequestData());
        }

        // 引数「デバイスの名前」
        if (StringUtil.isNotNull(itemDeviceToken.devicename)) {
            // Build.PRODUCT is sent for the device name, while Build.MODEL and
            // Build.VERSION.RELEASE are sent for the model and the OS version.
            requestData = this.createSimpleStringHttpRequestData(Build.PRODUCT);
            this._requestParameters.put(itemDeviceToken.devicename, requestData.getHttpRequestData());
        }

        // 引数「デバイスモデル」
        if (StringUtil.isNotNull(itemDeviceToken.devicemodel)) {
            requestData = this.createSimpleStringHttpRequestData(Build.MODEL);
            this._requestParameters.put(itemDeviceToken.devicemodel, requestData.getHttpRequestData());
        }

        // 引数「デバイスOSのバージョン」
        if (StringUtil.isNotNull(itemDeviceToken.deviceversion)) {
            requestData = this.createSimpleStringHttpRequestData(Build.VERSION.RELEASE);
            this._requestParameters.put(itemDeviceToken.deviceversion, requestData.getHttpRequestData());
        }
        
        // 引数「プッシュ受信ステータス」（通知バッジ）
        if (StringUtil.isNotNull(itemDeviceToken.pushbadge)) {
            // The three push-status parameters always send the literal enabled; no notification
            // setting is read.
            requestData = this.createSimpleStringHttpRequestData("enabled");
            this._requestParameters.put(itemDeviceToken.pushbadge, requestData.getHttpRequestData());
        }

        // 引数「プッシュ受信ステータス」（通知アラート）
        if (StringUtil.isNotNull(itemDeviceToken.pushalert)) {
            requestData = this.createSimpleStringHttpRequestData("enabled");
            this._requestParameters.put(itemDeviceToken.pushalert, requestData.getHttpRequestData());
        }

        // 引数「プッシュ受信ステータス」(通知サウンド）
        if (StringUtil.isNotNull(itemDeviceToken.pushsound)) {
            requestData = this.createSimpleStringHttpRequestData("enabled");
            this._requestParameters.put(itemDeviceToken.pushsound, requestData.getHttpRequestData());
        }
    }

    /**
     * The StringBody is created only when getHttpRequestData is called, using the platform default
     * charset, so the bytes sent depend on the device's default.
     */
    private IGetHttpRequestData createSimpleStringHttpRequestData(final String value) {
        // IGetHttpRequestDataのテキスト送信データの生成。
        return new IGetHttpRequestData() {
            public AbstractContentBody getHttpRequestData() throws UnsupportedEncodingException {
                return new StringBody(value, Charset.defaultCharset());
            }
        };
    }

    /**
     * Searches under the parent view and returns the view only when it implements
     * IGetHttpRequestData itself; a missing or ordinary view yields null, which the caller logs as
     * not found.
     */
    private IGetHttpRequestData getTargetComponent(String viewId) {
        // 対象となるviewを取得する。viewId=httpRequestBehaviorItemのid値。
        View targetView = ViewUtil.getTargetView((View)this.getParentView(), viewId);
        IGetHttpRequestData ret = null;
        if (targetView != null && targetView instanceof IGetHttpRequestData) {
            // IGetHttpRequestDataインターフェースにキャスト
            ret = (IGetHttpRequestData)targetView;
        }
        return ret;
    }

    /**
     * An unrecognized method aborts with AppRuntimeException before any network access, while any
     * failure during sending is wrapped in HttpAccessFailedException.
     */
    public void executeTask() {
        // HTTPリクエストパラメータ作成処理
        this.buildRequestParameter();

        // ネットワークアクセス
        EnumConst.ATTRIBUTE_METHOD method = EnumConst.ATTRIBUTE_METHOD.getEnum(this.getMethod());
        boolean postMethod = false;
        // Because buildRequestParameter already replaced an empty method with GET, null here only
        // means a non-empty value that matches no ATTRIBUTE_METHOD constant.
        if (method == null) {
            Log.e(this.getClass().getSimpleName(), String.format("\u4e88\u671f\u3057\u306a\u3044\u5c5e\u6027\u306e\u5024\u3092\u691c\u51fa<http method=\"%s\">\u51e6\u7406\u3092\u4e2d\u65ad\u3002", this.method));
            throw new AppRuntimeException(); // 処理中断
        }

        try {
            // Only POST sets isPost; every other recognized constant goes out as a non-POST
            // request.
            postMethod = method == EnumConst.ATTRIBUTE_METHOD.POST;
            this.executeHttp(this._requestParameters, postMethod);
            
        } catch (Throwable th) {
            Log.e(this.getClass().getSimpleName(), "HTTP\u30ea\u30af\u30a8\u30b9\u30c8\u9001\u4fe1\u4e2d\u306b\u4e88\u671f\u3057\u306a\u3044\u4f8b\u5916\u3092\u6355\u6349", th);
            throw new HttpAccessFailedException(th);
        }
    }

    /**
     * Nothing follows the background step; the outcome is handled by the two callbacks below.
     */
    public void postExecuteTask(AppResult result) {
        // 処理なし
    }

    /**
     * Both callbacks notify the listener first and then end the event schedule, so the schedule
     * ends even when there is no listener.
     */
    public void successCallback(AppResult result) {
        this.callback(true);
        AppApplication.getInstance().getEventScheduler().endSchedule();
    }

    public void failureCallback(AppResult result) {
        this.callback(false);
        AppApplication.getInstance().getEventScheduler().endSchedule();
    }

    /**
     * コンポーネントのイベント処理(コールバック処理) 
     */
    private void callback(boolean success) {
        // The listener receives this behavior's id in the http field and success or error as the
        // type, which lets it match the result to this request.
        CallBackInfo cbi = new CallBackInfo();
        cbi.http = this.getId();
        cbi.type = success ? EnumConst.ATTRIBUTE_CALLBACK_TYPE.success.name() : EnumConst.ATTRIBUTE_CALLBACK_TYPE.error.name();

        if (this.listener != null) {
            this.listener.endBehavior(EnumConst.EVENT_TYPE.http, this.getBehaviorType(), cbi);
        }
    }

    /**
     * HTTPアクセス処理を実行する。
     */
    protected void executeHttp(HashMap<String, AbstractContentBody> requestData, boolean isPost) {
        // The URL's bind parameters are substituted at this point through getUrl.
        HttpRequestUtil.send(this.getUrl(), requestData, isPost);
    }

    /**
     * Reads the nested request items at the given depth and always returns true.
     */
    public boolean parse(ContentParser parser, int depth) throws Throwable {
        this._httpRequestBehaviorItems = parser.parseHttpRequestItems(depth);
        return true;
    }

    @Override
    public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
        return EnumConst.BEHAVIOR_TYPE.http;
    }

    public String getMethod() {
        return this.method;
    }

    public String getUrl() {
        // Substitutes bind parameters on every call, so the URL reflects the values current at
        // send time.
        return BindParamManager.replace(this.url);
    }

    public String getId() {
        return this.id;
    }

    public void setAttribute(String attributeName, String attributeValue) {
        if (attributeName.equals(ATTR_NAME_METHOD)) {
            this.method = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_URL)) {
            this.url = attributeValue;
        } else if (attributeName.equals(ATTR_NAME_ID)) {
            this.id = attributeValue;
        }
    }

    public void setAttributes(ContentParser parser) {
        parser.setAttributes(this, ATTR_SET);
    }

    // FCM(Firebase Cloud Messaging) 登録
    private void registGCM() {

        // The sender id comes from the cached version info; when the debug flag is on it is
        // replaced by a fixed literal.
        String sender_id = new VersionInfoCache().getVersionInfo().info.senderId;

        if (DebugConfig.isDebugCommon) {
            sender_id = "YOUR_FCM_SENDER_ID";
        }

        try {
            // getToken is a blocking network call, so this has to run off the main thread, which
            // holds here because buildRequestParameter is reached from executeTask.
            String token = FirebaseInstanceId.getInstance().getToken(sender_id, "FCM");
            Log.i(this.getClass().getSimpleName(), "[FCM] InstanceID token received");

            GcmRegIdCache gcmRegIdCache = new GcmRegIdCache();
            String regId = gcmRegIdCache.getGcmRegId();
            // The cache is written only when the token differs from the stored id, so an unchanged
            // token leaves it untouched.
            if (regId != null && token.equals(regId)) {
                Log.i(this.getClass().getSimpleName(), "[FCM] Already registered");
            } else {
                gcmRegIdCache.setGcmRegId(token);
            }
        } catch (Throwable e) {
            Log.e(this.getClass().getSimpleName(), "[FCM] FCM\u767b\u9332\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002", e);
            // The request is not sent; the task reports the failure once, through failureCallback.
            throw new AppRuntimeException(e);
        }
    }

}
