/*
 * Draws a line-style page indicator that follows the pages of a GalleryView. Its unselected color,
 * selected color and diameter come from parsed attributes. setAttributes fills the three fields,
 * and init later copies them into the indicator once and attaches it to the parent pager, so
 * attributes changed after init are not shown until init runs again. diameter sets the segment
 * length and, halved by integer division, the stroke width: 8 gives length 8 and stroke 4, and 5
 * gives 5 and 2. Tree, layout, measuring and lifecycle calls go to a ViewDelegation owned by each
 * instance.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.LinePageIndicator;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.contents.customview.ViewDelegation.Dimension;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.AttributeType;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.ScalingType;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/**
 * GalleryPagerView class.
 * 
 */
public class GalleryPagerView extends LinePageIndicator implements ICustomView, IAttributeHolder {

	/** color */
	@ComponentAttribute(type=AttributeType.COLOR, defaultValue="#00000033", scaling=ScalingType.NO_SCALING)
	private int			color			= 0x33000000;

	/** current */
	@ComponentAttribute(type=AttributeType.COLOR, defaultValue="#db045e", scaling=ScalingType.NO_SCALING)
	private int			currentcolor	= 0xFFDB045E;

	/** diameter */
	@ComponentAttribute(type=AttributeType.INTEGER, defaultValue="8", scaling=ScalingType.NORMAL)
	private int			diameter		= 8;

	/** ViewDeleagte instance */
	private ViewDelegation	_delegate	= new ViewDelegation(this);


	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public GalleryPagerView(Context context) {
		super(context);
	}


	/**
	 * Initialization
	 * 
	 */
	@Override
	public void init(HashMap<String, String> parameter) {

		// ParentView がGalleryViewの場合ViewPagerをセットする
		ICustomView parentView = this.getParentView();
		// The parent comes from the delegate, so setParentView must have run before init; with any
		// other parent, or none, no pager is attached here.
		if( parentView instanceof GalleryView) {
			// GalleryView extends ViewPager, so this cast holds whenever the instanceof test
			// passes.
			this.setViewPager((ViewPager)parentView);
		}

		// Gallary構造のうちのハンドリングする属性チューニング
		// 非選択のカラー
		this.setUnselectedColor(color);
		// 選択中のカラー
		this.setSelectedColor(currentcolor);
		// 線の太さ
		this.setStrokeWidth(diameter / 2);
		// 線の長さ
		this.setLineWidth(diameter);

		// ViewDelegation invoke
		_delegate.init(parameter);
	}


	/**
	 * Layout setup is left entirely to the delegate.
	 */
	@Override
	public void initLayout() {
		_delegate.initLayout();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The delegate derives a size from the specs and base info; a null result means the
		// indicator's own measuring is used instead.
		Dimension dimension = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if( dimension == null )
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			super.setMeasuredDimension(dimension.width, dimension.height);
	}


	/**
	 * Nothing is allocated here, so releaseResource below has nothing to free.
	 */
	@Override
	public void ensureResource() {}


	@Override
	public void releaseResource() {}


	/**
	 * @return baseInfo
	 */
	public ViewBaseInfo getBaseInfo() {
		// The delegate owns the base info, and setAttributes writes parsed base attributes into
		// it.
		return _delegate.getBaseInfo();
	}


	@Override
	public void setParentView(ICustomView parentView) {
		_delegate.setParentView(parentView);
	}


	@Override
	public ICustomView getParentView() {
		return _delegate.getParentView();
	}


	@Override
	public void addChildView(ICustomView child) {
		_delegate.addChildView(child);
	}


	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}


	@Override
	public void setFragmentDelegation(IFragmentDelegation delegation) {
		_delegate.setFragmentDelegation(delegation);
	}


	@Override
	public void dispose() {
		_delegate.dispose();
	}


	@Override
	public boolean isDisposed() {
		return _delegate.isDisposed();
	}


	/**
	 * Attributes setter for XML hander.
	 * 
	 * @param attribute_name
	 * @param attribute_value
	 */
	@Override
	public void setAttribute(String attribute_name, String attribute_value) {
		// The parser calls this once per attribute name and unknown names are ignored; each
		// conversion gets the same default string that the field's annotation declares.
		if( attribute_name.equals("color") ) {
			this.color = ContentParser.convertAttributeColor(attribute_value, "#00000033");
		} else if( attribute_name.equals("currentcolor") ) {
			this.currentcolor = ContentParser.convertAttributeColor(attribute_value, "#db045e");
		} else if( attribute_name.equals("diameter") ) {
			this.diameter = ContentParser.convertAttributeInteger(attribute_value, 8, false);
		}
	}


	/**
	 * setAttributes
	 * 
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// 自身のタグから値を抽出
		parser.setAttributes(this, "color", "currentcolor", "diameter");

		// diameter
		this.diameter = TerminalInfoCache.getInstance().numberRegulator(this.diameter);

		// BaseInfo の属性反映
		// Base attributes are applied after diameter has been regulated, so the order of the two
		// steps does not interact.
		this.getBaseInfo().setAttributes(parser);
	}


	@Override
	public void setContainerView(ICustomView containerView) {
		_delegate.setContainerView(containerView);
	}


	@Override
	public ICustomView getContainerView() {
		return _delegate.getContainerView();
	}

}
