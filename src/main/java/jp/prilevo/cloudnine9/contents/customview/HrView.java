/*
 * Draws a horizontal rule: one stroked line across the vertical middle of the view, in the parsed
 * color, thickness and dash style. setAttributes fills color, size and style, and init rounds size
 * up. The Paint and Path are built in ensureResource, which onLayout calls whenever the bounds
 * change, and releaseResource clears them. onDraw draws only while both exist, so nothing shows
 * before the first changed layout or after a release. Tree and lifecycle calls go to a
 * ViewDelegation owned by each instance.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.constants.EnumConst.ATTRIBUTE_STYLE;
import jp.prilevo.cloudnine9.contents.customview.ViewDelegation.Dimension;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.AttributeType;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.ScalingType;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * Hr custom view
 * 
 */
public class HrView extends View implements ICustomView, IAttributeHolder {

	/**
	 * Both stay null until ensureResource runs and are set back to null by releaseResource.
	 */
	private Paint				_paint;
	private Path				_path;

	/** color */
	@ComponentAttribute(type=AttributeType.COLOR, defaultValue="#FFFFFF00", scaling=ScalingType.NO_SCALING)
	private int					color			= 0;

	/** size */
	@ComponentAttribute(type=AttributeType.FLOAT, defaultValue="0", scaling=ScalingType.NORMAL)
	private float				size			= 0;

	/** style */
	@ComponentAttribute(type=AttributeType.ENUM, defaultValue="solid", scaling=ScalingType.NO_SCALING)
	private ATTRIBUTE_STYLE		style			= EnumConst.ATTRIBUTE_STYLE.solid;

	/** ViewDeleagte instance */
	private ViewDelegation _delegate = new ViewDelegation(this);


	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public HrView(Context context) {
		super(context);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);

		// Skips drawing before the first changed layout or after releaseResource.
		if( _path != null && _paint != null ) {
			canvas.drawPath(_path, _paint);
		}
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The path depends on width and height, so it is rebuilt only when the bounds change.
		if( changed ) {
			this.ensureResource();
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Dimension dimension = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if( dimension == null )
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			super.setMeasuredDimension(dimension.width, dimension.height);
	}


	/**
	 * Initialization
	 * 
	 */
	@Override
	public void init(HashMap<String, String> parameter) {
		// Rounds the stroke up to a whole value: 1.2 becomes 2.0 and 3 stays 3. It must run after
		// setAttributes, and it takes effect at the next ensureResource.
		this.size = (float)Math.ceil(this.size);

		// ViewDelegation invoke
		_delegate.init(parameter);
	}


	@Override
	public void initLayout() {
		_delegate.initLayout();
	}


	/**
	 * @return baseInfo
	 */
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}


	/**
	 * @param parentView
	 */
	public void setParentView(ICustomView parentView) {
		_delegate.setParentView(parentView);
	}


	public void addChildView(ICustomView child) {
		_delegate.addChildView(child);
	}


	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}


	/**
	 * @return parent view
	 */
	public ICustomView getParentView() {
		return _delegate.getParentView();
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


	@Override
	public void releaseResource() {
		// After this, onDraw draws nothing until a changed layout calls ensureResource again.
		_paint = null;
		_path = null;
	}


	@Override
	public void ensureResource() {
		_delegate.releaseResource();
		_paint = new Paint();
		_path = new Path();

		_paint.setAntiAlias(true);
		// STROKE draws the path as a line whose thickness is size.
		_paint.setStyle(Style.STROKE);
		_paint.setColor(color);
		_paint.setStrokeWidth(size);

		// Only dotted and dashed add a path effect, built by ViewUtil from size; solid, null or
		// other styles, and any size of 0 or less, give a plain line. With size 0, Android draws
		// the stroke as a one-pixel hairline.
		if( style != null && size > 0 ) {
			switch( style ) {
			case dotted:
				_paint.setPathEffect(ViewUtil.createDottedEffect(size));
				break;
			case dashed:
				_paint.setPathEffect(ViewUtil.createDashedEffect(size));
				break;
			default:
				break;
			}
		}

		// Integer half of the height: height 11 gives cy 5, so a 300 by 11 view gets a line from
		// (0,5) to (300,5).
		int cy = getHeight() / 2;
		_path.reset();
		_path.moveTo(0, cy);
		_path.lineTo(getWidth(), cy);
	}


	/**
	 * Attributes setter for XML hander.
	 * 
	 * @param attribute_name
	 * @param attribute_value
	 */
	@Override
	public void setAttribute(String attribute_name, String attribute_value) {
		// A null style from getEnum is drawn as a plain line, since ensureResource checks for
		// null.
		if( attribute_name.equals("color") ) {
			this.color = ContentParser.convertAttributeColor(attribute_value, "#FFFFFF00");
		} else if( attribute_name.equals("size") ) {
			this.size = ContentParser.convertAttributeFloat(attribute_value, 0, true);
		} else if( attribute_name.equals("style") ) {
			this.style = EnumConst.ATTRIBUTE_STYLE.getEnum(attribute_value);
		}
	}


	/**
	 * setAttributes
	 * 
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// 自身のタグから値を抽出
		parser.setAttributes(this, "color", "size", "style");

		// BaseInfo の属性反映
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
