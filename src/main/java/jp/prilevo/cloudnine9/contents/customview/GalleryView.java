/*
 * A ViewPager that shows gallery pages built from parsed content, with a background color and a
 * gap between pages. parse hands the nested content to the parser's parseGallery, and
 * setAttributes reads bgcolor and margin and then forces the height to fit. init applies the color
 * and margin once and installs a touch listener that stops the parent from intercepting mostly
 * horizontal drags. Tree and lifecycle calls go to a ViewDelegation owned by each instance.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.ViewDelegation.Dimension;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.AttributeType;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.ScalingType;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.parser.IContentParseExtendable;

/**
 * Gallery CustomView Class.
 */
public class GalleryView extends ViewPager implements ICustomView, IContentParseExtendable, IAttributeHolder {

	/** 背景色 */
	@ComponentAttribute(type=AttributeType.COLOR, defaultValue="#FFFFFF00", scaling=ScalingType.NO_SCALING)
	private int			bgcolor			= 0x00FFFFFF;

	/**
	 * Gap between pages, applied through setPageMargin in init; default 0.
	 */
	@ComponentAttribute(type=AttributeType.INTEGER, defaultValue="0", scaling=ScalingType.NORMAL)
	private int			margin			= 0;

	/** ViewDeleagte instance */
	private ViewDelegation _delegate = new ViewDelegation(this);


	/**
	 * @param context
	 */
	public GalleryView(Context context) {
		super(context);
	}


	/**
	 * Initialization
	 * 
	 */
	@Override
	public void init(HashMap<String, String> parameter) {
		// ViewDelegation invoke
		_delegate.init(parameter);

		// background
		this.setBackgroundColor(bgcolor);

		setPageMargin(margin);


		// The listener never consumes events; it only switches whether the parent may intercept
		// them.
		this.setOnTouchListener(new OnTouchListener() {

			// Position of the last ACTION_DOWN; each MOVE is measured from here, not from the
			// previous MOVE.
			private float oldX = 0;
			private float oldY = 0;


			public boolean onTouch(View view, MotionEvent event) {
				switch( event.getAction() ) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					oldY = event.getY();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// When the gesture ends or is cancelled the parent may intercept again, so the
					// next gesture starts unblocked.
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					float nowX = event.getX();
					float nowY = event.getY();
					// Angle of the drag from horizontal, built from absolute dx and dy, so it lies
					// from 0 to 90 degrees: dx 30 and dy 10 give about 18.4, and dx 10 and dy 30
					// give about 71.6. No movement gives atan2(0,0) = 0.
					double degree = Math.atan2((oldY > nowY) ? oldY - nowY : nowY - oldY, (oldX > nowX) ? oldX - nowX : nowX - oldX) * 180.0 / Math.PI;
					// Below 45 degrees the drag counts as horizontal and the parent is blocked;
					// exactly 45, as with equal dx and dy, leaves the parent free.
					if( degree < 45 ) {
						// 親ビューへのイベント受け渡しを許可しない
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					break;
				}
				// Returning false lets the ViewPager still handle the event itself.
				return false;
			}
		});
	}


	/**
	 * @param parser
	 * @param depth
	 */
	@Override
	public boolean parse(ContentParser parser, int depth) throws Throwable {
		// Any Throwable from parseGallery propagates to the caller; otherwise true is returned.
		parser.parseGallery(depth, this);
		return true;
	}


	@Override
	public void initLayout() {
		_delegate.initLayout();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// ViewPager measures itself and its pages first; a non-null delegate size then replaces
		// only the recorded dimensions.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Dimension dimension = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if( dimension == null )
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			super.setMeasuredDimension(dimension.width, dimension.height);
	}


	@Override
	public void ensureResource() {}


	@Override
	public void releaseResource() {}


	/**
	 * @return baseInfo
	 */
	public ViewBaseInfo getBaseInfo() {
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
		if( attribute_name.equals("bgcolor") ) {
			this.bgcolor = ContentParser.convertAttributeColor(attribute_value, "#FFFFFF00");
		} else if( attribute_name.equals("margin") ) {
			this.margin = ContentParser.convertAttributeInteger(attribute_value, 0, true);
		}
	}


	/**
	 * setAttributes
	 * 
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// 自身のタグから値を抽出
		parser.setAttributes(this, "bgcolor", "margin");

		// BaseInfo の属性反映
		ViewBaseInfo baseinfo = this.getBaseInfo();
		// Base attributes are applied before the forced height, so any parsed height is overridden
		// by fit.
		baseinfo.setAttributes(parser);

		// 高さはfitに強制
		baseinfo.setHeight(EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.fit.getValue());
		// Runs after setHeight, so whatever it derives from base info sees the fit height.
		baseinfo.createMetrixOptionCache();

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
