/*
 * Renders an image button that drives a sibling WebView: pressing it calls back, forward, reload
 * or stop on that view, depending on the type attribute. Attributes arrive through setAttribute or
 * setAttributes. initLayout loads the background image from url or asset, and onLoadedImage
 * records the loaded file's path so getHttpRequestData can send it as a file body. postProcess
 * runs after the view tree exists; it finds the WebView whose tag matches the web attribute and
 * registers a listener, so each page start and finish updates this button's alpha. Touches do
 * nothing until that lookup succeeds, because _targetWebView stays null until then.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.interfaces.ILoadImage;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.parser.IPostProcessView;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.FileBody;

/**
 * 戻る,進む,再読込,停止ボタンGWebView用
 *
 */
public class WebToolView extends ImageView implements ICustomView, IGetHttpRequestData, ILoadImage, IAttributeHolder, IPostProcessView {

    /**
     * Image location handed to the delegate's loadBackgroundImage together with asset;
     * setAttribute runs it through BindParamManager.replace first.
     */
    @ComponentAttribute(
        type = ComponentAttribute.AttributeType.STRING, defaultValue = "", scaling = ComponentAttribute.ScalingType.NO_SCALING
    )
    private String url;

    /**
     * Second image source passed with url to loadBackgroundImage; stored as given, without
     * parameter replacement.
     */
    @ComponentAttribute(
        type = ComponentAttribute.AttributeType.STRING, defaultValue = "", scaling = ComponentAttribute.ScalingType.NO_SCALING
    )
    private String asset;

    /**
     * Tag name of the target WebView; searchTargetWebComponent looks it up from the root view, and
     * an empty value means no listener is attached and touches take no web action.
     */
    @ComponentAttribute(
        type = ComponentAttribute.AttributeType.STRING, defaultValue = "", scaling = ComponentAttribute.ScalingType.NO_SCALING
    )
    private String web;

    /**
     * Selects both which NavigationStatus flag drives the enabled state and which WebView call a
     * touch makes; null leaves the button without web actions.
     */
    @ComponentAttribute(
        type = ComponentAttribute.AttributeType.ENUM, defaultValue = "", scaling = ComponentAttribute.ScalingType.NO_SCALING
    )
    private EnumConst.WEB_TOOL_TYPE type;

    /**
     * Alpha applied while the button is disabled; enabling restores the base info alpha instead.
     */
    @ComponentAttribute(
        type = ComponentAttribute.AttributeType.FLOAT, defaultValue = "0.5", scaling = ComponentAttribute.ScalingType.NO_SCALING
    )
    private float disabled_alpha = 0.5f;

    /**
     * Path reported by onLoadedImage; while it is still null, getHttpRequestData returns null.
     */
    private String _absolutePath;

    /**
     * Last enabled state applied; starts true to match the initial full alpha, so setButtonEnabled
     * only changes alpha on a real transition.
     */
    private boolean _isEnabled = true;

    /**
     * Set only when attachWebStatusChangeListener finds the target; onTouchEvent checks it before
     * acting.
     */
    private WebView _targetWebView = null;

    /**
     * コンテントのデリゲード
     */
    private ViewDelegation _delegate = new ViewDelegation(this);

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public WebToolView(Context context) {
        super(context);
    }

    @Override
    public void init(HashMap<String, String> info) {
        _delegate.init(info);
    }

    @Override
    public void initLayout() {
        _delegate.initLayout();
        // Loads the background after the delegate has set up layout; releaseResource undoes this
        // load.
        ensureResource();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The delegate may return null when it gives no size, in which case ImageView measures
        // itself as usual.
        ViewDelegation.Dimension dim = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
        if (dim == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.setMeasuredDimension(dim.width, dim.height);
        }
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

    @Override
    public AbstractContentBody getHttpRequestData() {
        AbstractContentBody body = null;
        // Sends the last loaded image as a file part; with no image loaded only a warning is
        // logged and null is returned.
        if (StringUtil.isNotNull(_absolutePath)) {
            body = new FileBody(FileUtil.getFileByAbsolutePath(_absolutePath));
        } else {
            Log.w(getClass().getSimpleName(), String.format("HTTPアクションで送信する画像が見つからない(%s)", getId()));
        }
        return body;
    }

    @Override
    public void setFragmentDelegation(IFragmentDelegation delegation) {
        _delegate.setFragmentDelegation(delegation);
    }

    /**
     * 対応するWebコンポーネントのナビゲーションステータス変更イベントをフック。
     * <p>
     *     {@link WebViewClient.NavigationStatus} を受けとるリスナーで処理を行う。
     */
    private void attachWebStatusChangeListener() {
        // Both the target and the type are needed: without a type there is no flag to follow, so
        // nothing is registered and touches take no web action.
        WebView webView = searchTargetWebComponent();
        if (webView == null || this.type == null) {
            return;
        }
        _targetWebView = webView;
        // Each NavigationStatus from the client selects one flag by type; for example a page start
        // reports canBack false, so a back button fades to disabled_alpha, and onPageFinished
        // restores it if there is history.
        webView.setOnWebStausChangedListeners(new WebViewClient.OnWebNavStausChangedListener() {
            @Override
            public void onWebNavStausChanged(WebViewClient.NavigationStatus stat) {
                switch (type) {
                    case back:
                        setButtonEnabled(stat.canBack);
                        break;
                    case next:
                        setButtonEnabled(stat.canForward);
                        break;
                    case reload:
                        setButtonEnabled(stat.canReload);
                        break;
                    case stop:
                        setButtonEnabled(stat.canStop);
                }
            }
        });
    }

    /**
     * ステータスとともにボタンの有効・無効表示を切り替える。
     * @param enabled 有効・無効フラグ
     */
    private void setButtonEnabled(boolean enabled) {
        // XOR is true only when the requested state differs; with _isEnabled true and enabled true
        // it gives false, so repeated notifications leave alpha untouched.
        if (_isEnabled ^ enabled) { //状態変化の場合のみ
            _delegate.setAlpha(enabled ? _delegate.getBaseInfo().getAlpha() : disabled_alpha);
            _isEnabled = enabled;
        }
    }

    /**
     * 対応するWebコンポーネントをツリーから検索。
     * <p>
     *    検索タイミングはAttributeの読み込み時点ではなく、初期化後になる可能性が高いため要注意。
     * </p>
     * @return 見つかったWebView
     */
    private WebView searchTargetWebComponent() {
        if (StringUtil.isNull(web)) {
            Log.w("web_tool", String.format("<web_tool web=\"%s\">web属性が未設定です。", web));
            return null;
        }
        // Searches the whole tree from getRootView, which is why this runs in postProcess rather
        // than while attributes are read; a match that is not this package's WebView counts as not
        // found.
        View target = ViewUtil.findViewByTagName(getRootView(), web);
        if (!(target instanceof WebView)) target = null;
        if (target == null) {
            Log.w("web_tool", String.format("<web_tool web=\"%s\">webコンポーネントが見つかりません。", web));
            return null;
        }
        return (WebView)target;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on ACTION_DOWN and returns true to consume it; other actions, or a down with no
        // target or type, go to ImageView's default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (_targetWebView != null && this.type != null) {
                switch (this.type) {
                    case back:
                        _targetWebView.goBack();
                        return true;
                    case next:
                        _targetWebView.goForward();
                        return true;
                    case reload:
                        _targetWebView.reload();
                        return true;
                    case stop:
                        _targetWebView.stopLoading();
                        return true;
                    default:
                        return super.onTouchEvent(event);
                }
            }

        }
        return super.onTouchEvent(event);
    }

    @Override
    public void dispose() {
        _delegate.dispose();
    }

    @Override
    public boolean isDisposed() {
        return _delegate.isDisposed();
    }

    @Override
    public void releaseResource() {
        // Releases the background image loaded by ensureResource; _absolutePath is not cleared.
        ViewDelegation.releaseBackground(this);
    }

    @Override
    public void ensureResource() {
        _delegate.loadBackgroundImage(url, asset);
    }

    @Override
    public void onLoadedImage(String path) {
        // Called back when the background image has loaded; this path is what getHttpRequestData
        // later uploads.
        _absolutePath = path;
    }

    @Override
    public void setAttribute(String key, String value) {
        if (key.equals("type")) {
            // type is resolved through WEB_TOOL_TYPE.getEnum; keys not listed in this chain are
            // ignored.
            this.type = EnumConst.WEB_TOOL_TYPE.getEnum(value);
        } else if (key.equals("url")) {
            this.url = BindParamManager.replace(value);
        } else if (key.equals("asset")) {
            this.asset = value;
        } else if (key.equals("web")) {
            this.web = value;
        } else if (key.equals("disabled_alpha")) {
            // Passes 0.5 as the default for the conversion, matching the field's initial value.
            this.disabled_alpha = ContentParser.convertAttributeFloat(value, 0.5f, false);
        }
    }

    @Override
    public void setAttributes(ContentParser parser) {
        // Reads the five component attributes through setAttribute, then the common layout
        // attributes into the base info.
        parser.setAttributes(this, "type", "url", "asset", "web", "disabled_alpha");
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
    public void postProcess() {
        // Runs once the tree is built so the target WebView can be found by its tag.
        attachWebStatusChangeListener();
    }
}
