/*
 * Describes one item of a navigation bar as a wrap-content layout. Its horizontal place comes from
 * a left margin that depends on its position attribute and is scaled by
 * TerminalInfoCache.numberRegulator. setAttributes reads only position, and init reads it when
 * building the layout params. A position set after init therefore has no effect until init runs
 * again. All tree and lifecycle calls go to a ViewDelegation.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.StringUtil;

public class NavBarItemView extends AppRelativeLayout implements ICustomView {
    private ViewDelegation _delegate = new ViewDelegation(this);

    /**
     * Chooses the left margin applied in init; it stays left when the attribute is absent.
     */
    @ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "left", scaling = ComponentAttribute.ScalingType.NO_SCALING)
    private EnumConst.ATTRIBUTE_POSITION position = EnumConst.ATTRIBUTE_POSITION.left;
    /**
     * コンストラクタ
     */
    public NavBarItemView(Context context) {
        super(context);
        // Lets child views draw outside this item's bounds instead of being cut off.
        this.setClipChildren(false);
    }

    /**
     * 初期化
     */
    @Override
    public void init(HashMap<String, String> params) {
        // The item takes the size of its content, and only the left margin positions it.
        RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Without a position attribute the item stays at the left.
        baseParams.setMargins(TerminalInfoCache.getInstance().numberRegulator(this.position.getLeftMargin()), 0, 0, 0);
        this.setLayoutParams(baseParams);
        // The delegate is initialised after the layout params are set on this view.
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
    public ViewBaseInfo getBaseInfo() {
        return this._delegate.getBaseInfo();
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

    /**
     * 属性値をセット
     * @param contentParser
     */
    @Override
	public void setAttributes(ContentParser contentParser) {
        // Only the position attribute is read here. An absent value keeps the current position.
        String positionAttributeValue = contentParser.getAttribute("position");
        if(StringUtil.isNotNull(positionAttributeValue))
            this.position = EnumConst.ATTRIBUTE_POSITION.getEnum(positionAttributeValue);
    };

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
