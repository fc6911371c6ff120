/*
 * A relative layout container that takes part in the custom view tree through a ViewDelegation and
 * has no attributes of its own. Its only behaviour beyond delegation is clipping its own drawing
 * to its measured size.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class RelativeLayoutContainer extends AppRelativeLayout implements ICustomView {
    private ViewDelegation _delegate = new ViewDelegation(this);

    /**
     * コンストラクタ
     */
    public RelativeLayoutContainer(Context context) {
        super(context);
    }

    /**
     * 初期化
     */
    @Override
    public void init(HashMap<String, String> params) {
        this._delegate.init(params);
    }

    /**
     * サイズ計算
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
    public ViewBaseInfo getBaseInfo() {
        return this._delegate.getBaseInfo();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 描画領域をclipする
        canvas.clipRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        // The clip is applied before the super call, so anything this view draws itself stays
        // within its measured width and height.
        super.onDraw(canvas);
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

    @Override
    public void ensureResource() {
    }

    @Override
    public void initLayout() {
    }

    @Override
    public void releaseResource() {
    }

    /**
     * The container reads no attributes, so parsed values for it are ignored here.
     */
    @Override
    public void setAttributes(ContentParser contentParser) {
    }
}
