/*
 * Draws a navigation bar whose background and size come from the nav bar asset in the app context.
 * init looks up that asset, sizes the view from its width and height at once, and decodes the
 * bitmap on a worker thread. It then posts back through a Handler to set the bitmap as the
 * background. parse creates a NavBarItemView child for each "item" tag. initLayout brings this
 * view and all of its descendant custom views to the front before running the delegate's layout.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Asset;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IContentParseExtendable;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * ナビゲーションバー
 */
public class NavBarView extends View implements ICustomView, IContentParseExtendable {
    private ViewDelegation _delegate = new ViewDelegation(this);
    /**
     * Created on the constructing thread and bound to its Looper, so the posted background update
     * runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Asset backgroundAsset;
    /**
     * Written by the decode thread and read in the runnable posted through mHandler.
     */
    private Bitmap backgroundBitmap;

    /**
     * コンストラクタ
     */
    public NavBarView(Context context) {
        super(context);
    }

    @Override
	public void setAttributes(ContentParser contentParser) {
    };

    /**
     * 初期化
     */
	@Override
    public void init(HashMap<String, String> params) {
        // The asset id comes from the nav bar settings in the shared app context.
        this.backgroundAsset = ViewUtil.findAssetByid(AppContextCache.getInstance().getContext().navBar.background);
        // The decode runs off the calling thread. The background is set only after decoding ends,
        // so the bar shows no image until then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NavBarView.this.backgroundBitmap = ViewUtil.readAssetBitmap(NavBarView.this.backgroundAsset, EnumConst.ASSET_QUALITY.ANDROID);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The drawable is built with this view's resources, so the bitmap is
                        // scaled for the display density.
                        NavBarView.this.setBackgroundDrawable(new BitmapDrawable(NavBarView.this.getContext().getResources(), NavBarView.this.backgroundBitmap));
                    }
                });
            }
        }).start();
        // Size comes from the asset metadata right away and doesn't wait for the bitmap decode.
        this._delegate.getBaseInfo().setWidth(this.backgroundAsset.getWidth());
        this._delegate.getBaseInfo().setHeight(this.backgroundAsset.getHeight());

        // The delegate is initialised only after the base info has its width and height.
        this._delegate.init(params);
        this.initLayout();
    }

    /**
     * サイズ計算
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 子孫要素のZオーダーをすべて最前面にする
     */
    private void bringToFrontSubviews(ICustomView parent){
    	((View)parent).bringToFront();
        // Depth-first: each view is brought to the front of its own parent before its children
        // are. Siblings reached later end up in front of earlier ones. Every ICustomView in the
        // tree must be a View, or the cast fails.
        List<ICustomView> children = parent.getChildren();
        int count = children.size();
        for(int index = 0; index < count; index++){
        	bringToFrontSubviews(children.get(index));
        }
    }

	@Override
	public void initLayout() {
        this.bringToFrontSubviews(this);
		this._delegate.initLayout();
    }

    @Override
    public void ensureResource() {
    }

    @Override
    public void releaseResource() {
    }

    @Override
    public ViewBaseInfo getBaseInfo() {
        return this._delegate.getBaseInfo();
    }

    @Override
    public void setParentView(ICustomView parentView) {
        this._delegate.setParentView(parentView);
    }

    @Override
    public ICustomView getParentView() {
        return this._delegate.getParentView();
    }

    @Override
    public void addChildView(ICustomView child) {
        this._delegate.addChildView(child);
    }

    @Override
    public List<ICustomView> getChildren() {
        return _delegate.getChildren();
    }

    @Override
    public boolean parse(ContentParser contentParser, int parentDepth) throws Throwable {
        // Loops while waitTags finds another "item" tag below parentDepth. Each item becomes a new
        // NavBarItemView, parsed with its subtree one level deeper and with this view as parent.
        // The method always reports success.
        while(contentParser.waitTags(parentDepth, "item") > 0) {
            NavBarItemView child = new NavBarItemView(this.getContext());
            contentParser.parseComponentWithSubTree(parentDepth + 1, this, child);
        }
        return true;
    }

    @Override
    public void setFragmentDelegation(IFragmentDelegation delegation) {
        this._delegate.setFragmentDelegation(delegation);
    }

    @Override
    public void dispose() {
        _delegate.dispose();
    }

    @Override
    public boolean isDisposed() {
        return this._delegate.isDisposed();
    }

    @Override
    public void setContainerView(ICustomView containerView) {
        _delegate.setContainerView(containerView);
    }

    @Override
    public ICustomView getContainerView() {
        return this._delegate.getContainerView();
    }
}
