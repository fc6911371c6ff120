/*
 * Wraps the platform WebView as a content component: init configures settings, installs this
 * package's WebViewClient and a WebChromeClient, then loads the url attribute. The WebViewClient
 * handles scheme redirects, will-load events added through addWillLoadUrlEvent, and navigation
 * status sent to WebToolView listeners. The chrome client answers page file-chooser requests by
 * starting a picker through the fragment delegation and routing the result back to the page's
 * callback, and asks the user before granting geolocation. setAttributes must run before init,
 * since init loads the url read there, and addWillLoadUrlEvent and setOnWebStausChangedListeners
 * work on the client that exists only between init and dispose.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.AppDialogFragment;
import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.activity.ScreenFragment;
import jp.prilevo.cloudnine9.contents.behavior.IActivityResultReceiver;
import jp.prilevo.cloudnine9.contents.event.WillLoadUrlEvent;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;

/**
 * WebView拡張
 */
public class WebView extends android.webkit.WebView implements ICustomView {

    /**
     * Created in init and cleared in dispose; the listener and will-load registrations are stored
     * on it.
     */
    private WebViewClient _client;

    /**
     * パラメータ：URL
     */
    @ComponentAttribute(
        type = ComponentAttribute.AttributeType.STRING, defaultValue = "", scaling = ComponentAttribute.ScalingType.NO_SCALING
    )
    private String url;

    /**
     * アップロードファイル用のURIを受け取るコールバック
     */
    ValueCallback<Uri[]> _filePathCallback = null;

    /**
     * コンテントのデリゲード
     */
    private ViewDelegation _delegate = new ViewDelegation(this);

    /**
     * コンストラクタ
     *
     * @param context
     */
    public WebView(Context context) {
        super(context);
    }

    @Override
    public void init(HashMap<String, String> info) {
        // The delegate is set up first, then JavaScript, zoom, wide viewport, overview mode and
        // geolocation are enabled before any page loads.
        _delegate.init(info);

        //設定
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSupportZoom(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setGeolocationEnabled(true);
        requestFocus(FOCUS_DOWN);

        //WebViewClient設定...スキームによる代替処理のフックのため
        this._client = new WebViewClient();
        // This client is where navigation status and will-load events are handled, so it must be
        // in place before loadUrl.
        setWebViewClient(_client);

        //WebChromeClient設定...ファイル選択と位置情報の許可
        setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "", "");
            }

            public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                callIntent(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the app will answer through filePathCallback.
                callIntent2(filePathCallback, fileChooserParams);
                return true;
            }

            // The picker starts only when the delegation is a ScreenFragment or AppDialogFragment;
            // with any other delegation nothing is started.
            private void callIntent(final ValueCallback<Uri> uploadMessage, String acceptType) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                //画面遷移
                final IFragmentDelegation fragmentDelegation = _delegate.getFragmentDelegation();
                if (fragmentDelegation instanceof ScreenFragment || fragmentDelegation instanceof AppDialogFragment) {
                    //画面またはダイアログの場合の遷移
                    int reqCode = fragmentDelegation.registerActivityResultReceiver(new IActivityResultReceiver() {
                        @Override
                        public void onActivityResult(int resultCode, Intent intent) {
                            //アップロードファイル指定(通常の写真添付のアップロードはこちら)
                            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                            // A missing intent or a result other than RESULT_OK gives null, which
                            // tells the page nothing was chosen.
                            uploadMessage.onReceiveValue(result);
                        }
                    });
                    // The request code from registerActivityResultReceiver ties the picker's
                    // result back to the receiver registered just above.
                    if (fragmentDelegation instanceof ScreenFragment) {
                        ((ScreenFragment)fragmentDelegation).startActivityForResult(
                                Intent.createChooser(i,  "画像選択"), reqCode);
                    } else {
                        ((AppDialogFragment)fragmentDelegation).startActivityForResult(Intent.createChooser(i,  "画像選択"), reqCode);
                    }
                }
            }

            private void callIntent2(final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is answered with null first, so
                // only one request is held at a time.
                if (_filePathCallback != null) {
                    _filePathCallback.onReceiveValue(null);
                }
                _filePathCallback = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                // On KitKat and later the document picker is the starting intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                }

                //複数指定タイプの対応
                int len = fileChooserParams.getAcceptTypes().length;
                if (len == 0) {
                    i = new Intent(Intent.ACTION_GET_CONTENT);
                } else if (len == 1 && (fileChooserParams.getAcceptTypes()[0].isEmpty() || fileChooserParams.getAcceptTypes()[0].equals("*/*"))) {
                    i = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    // multiple-files
                    i.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());
                    // Multiple selection is requested only in MODE_OPEN_MULTIPLE.
                    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode()==FileChooserParams.MODE_OPEN_MULTIPLE);
                }

                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);

                //画面遷移
                final IFragmentDelegation fragmentDelegation = _delegate.getFragmentDelegation();
                if (fragmentDelegation instanceof ScreenFragment || fragmentDelegation instanceof AppDialogFragment) {
                    //画面またはダイアログの場合の遷移
                    int reqCode = fragmentDelegation.registerActivityResultReceiver(new IActivityResultReceiver() {
                        @Override
                        public void onActivityResult(int resultCode, Intent intent) {
                            // Null means the callback was already answered, for example by a newer
                            // chooser call.
                            if (_filePathCallback == null) {
                                return;
                            }
                            //アップロードファイル指定(通常の写真添付のアップロードはこちら)
                            Uri[] uris = null;
                            // Multi-select results arrive as ClipData; three picked files become a
                            // three-element array in pick order.
                            if (intent != null && intent.getClipData() != null) { // multiple-images
                                ClipData _clipData = intent.getClipData();
                                uris = new Uri[_clipData.getItemCount()];
                                for (int i = 0; i < uris.length; i ++) {
                                    uris[i] = _clipData.getItemAt(i).getUri();
                                }
                            } else if (intent != null && intent.getData() != null) {
                                // A single result is taken from the data string; with neither
                                // ClipData nor data, uris stays null.
                                String dataStr = intent.getDataString();
                                if (dataStr != null) {
                                    uris = new Uri[]{Uri.parse(dataStr)};
                                }
                            }
                            // The field is cleared after answering so a later result or chooser
                            // call cannot answer it twice.
                            _filePathCallback.onReceiveValue(uris);
                            _filePathCallback = null;
                        }
                    });

                    if (fragmentDelegation instanceof ScreenFragment) {
                        ((ScreenFragment)fragmentDelegation).startActivityForResult(
                                Intent.createChooser(i, "ファイル選択"), reqCode);
                    } else {
                        ((AppDialogFragment)fragmentDelegation).startActivityForResult(Intent.createChooser(i, "ファイル選択"), reqCode);
                    }
                }
            }

            //位置情報の権限はユーザーに確認して許可
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button grants the origin and the negative one denies it;
                        // false asks the WebView not to retain the decision.
                        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                    }
                };
                // The dialog is not cancelable, so it closes through one of the two buttons, each
                // of which answers the callback.
                new AlertDialog.Builder(getContext()).setMessage(origin + " が位置情報の利用を求めています。")
                        .setCancelable(false).setPositiveButton("許可", answer).setNegativeButton("許可しない", answer).show();
            }
        });

        //URLのロード
        loadUrl(url);
    }

    @Override
    public void initLayout() {
        _delegate.initLayout();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as the platform WebView does; the delegate's size calculation is not used here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public ViewBaseInfo getBaseInfo() {
        return _delegate.getBaseInfo();
    }

    @Override
    public void setParentView(ICustomView view) {
        _delegate.setParentView(view);
    }

    @Override
    public ICustomView getParentView() {
        return _delegate.getParentView();
    }

    @Override
    public void addChildView(ICustomView view) {
        _delegate.addChildView(view);
    }

    @Override
    public List<ICustomView> getChildren() {
        return _delegate.getChildren();
    }

    /**
     * URLの処理をフックするリスナーをセット
     * @param event DLMから取り込んだスキーマ
     * @param delegation デリゲーション
     */
    public void addWillLoadUrlEvent(WillLoadUrlEvent event, IFragmentDelegation delegation)
    {
        // Skipped when there is no client, before init or after dispose, or for a null event; the
        // delegation set here is what matching events schedule their behaviors with.
        if (this._client != null && event != null) {
            this._client.addWillLoadEvent(event);
            this._client.setFragmentDelegation(delegation);
        }
    }

    @Override
    public void setFragmentDelegation(IFragmentDelegation delegation) {
        _delegate.setFragmentDelegation(delegation);
    }

    /**
     * 対応するWebToolコンポーネントへ通知する
     * @param listener_ WebToolからの切り替え通知を処理するリスナー
     */
    public void setOnWebStausChangedListeners(WebViewClient.OnWebNavStausChangedListener listener_) {
        // Forwards to the client, which keeps every registered listener and notifies them on each
        // page start and finish.
        this._client.setOnWebStausChangedListeners(listener_);
    }

    /**
     * 破棄時処理
     */
    @Override
    public void dispose() {
        _delegate.dispose();
        // Dropping the client means later event and listener registrations have no client to go
        // to.
        this._client = null;
    }

    @Override
    public boolean isDisposed() {
        return _delegate.isDisposed();
    }

    @Override
    public void setAttributes(ContentParser parser) {
        // The url goes through BindParamManager.replace before init loads it.
        this.url = BindParamManager.replace(parser.getAttribute("url"));
        getBaseInfo().setAttributes(parser);
    }

    @Override
    public void setContainerView(ICustomView view) {
        _delegate.setContainerView(view);
    }

    @Override
    public ICustomView getContainerView() {
        return _delegate.getContainerView();
    }

    @Override
    public void ensureResource() {

    }

    @Override
    public void releaseResource() {

    }
}
