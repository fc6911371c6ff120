/*
 * Draws one vertical line down the horizontal centre of the view, styled by the color, size and
 * style attributes that ContentParser sets through setAttribute. ICustomView calls go to a
 * ViewDelegation, which also gives the measured size. The Paint and Path are rebuilt in
 * ensureResource whenever layout bounds change; until then onDraw draws nothing.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public class VrView extends View implements ICustomView, IAttributeHolder {

	/**
	 * The fallback in setAttribute uses the same colour as this default.
	 */
	@ComponentAttribute(type = ComponentAttribute.AttributeType.COLOR, scaling = ComponentAttribute.ScalingType.NO_SCALING, defaultValue="#FFFFFF00")
	private int color = 0;

	/**
	 * Used as the stroke width. init rounds it up to a whole number.
	 */
	@ComponentAttribute(type = ComponentAttribute.AttributeType.FLOAT, scaling = ComponentAttribute.ScalingType.NORMAL, defaultValue="0")
	private float size = 0;

	@ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, scaling = ComponentAttribute.ScalingType.NO_SCALING, defaultValue="solid")
	private EnumConst.ATTRIBUTE_STYLE style = EnumConst.ATTRIBUTE_STYLE.solid;

	/**
	 * このカスタムビューの機能委譲クラス
	 */
	private ViewDelegation _delegate;

	/**
	 * 描画用のPathオブジェクト。
	 */
	private Path _path;

	/**
	 * 描画用のPaintオブジェクト。
	 */
	private Paint _paint;

	/**
	 * 新しい {@code VrView} インスタンスを初期化します。
	 * 
	 * @param context
	 */
	public VrView(Context context) {
		super(context);
		// The delegation exists from construction, so every forwarded call below can use it.
		this._delegate = new ViewDelegation(this);
	}

	/**
	 * ビューを描画します。
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A transparent colour with the default blend leaves the existing pixels unchanged.
		canvas.drawColor(Color.TRANSPARENT);

		// Nothing is drawn before the first changed layout or after releaseResource.
		if (_path == null || _paint == null) {
			return;
		}

		canvas.drawPath(_path, _paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The path depends on width and height, so it is rebuilt only when the bounds change.
		if (changed) {
			this.ensureResource();
		}
	}

	@Override
	public void initLayout() {
		_delegate.initLayout();
	}

	/**
	 * 親ウインドウからの再計測要求時に呼び出されます。
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		ViewDelegation.Dimension size = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);

		// After dispose the delegation returns null, and measuring falls back to the default.
		if (size == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// 自分自身もサイズを設定する。
			super.setMeasuredDimension(size.width, size.height);
		}

	}

	@Override
	public void init(HashMap<String, String> params) {
		
		// Rounds up, so 1.2 becomes 2.0, giving a whole-pixel stroke and dash base.
		this.size = (float)Math.ceil(this.size);
		
		// デリゲートの初期化。
		_delegate.init(params);
	}

	@Override
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}

	@Override
	public void setParentView(ICustomView parent) {
		_delegate.setParentView(parent);
	}

	@Override
	public ICustomView getParentView() {
		return _delegate.getParentView();
	}

	@Override
	public void addChildView(ICustomView child) {
		_delegate.addChildView(child);
	}

	@Override
	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}

	@Override
	public void setFragmentDelegation(IFragmentDelegation fragment) {
		_delegate.setFragmentDelegation(fragment);
	}

	@Override
	public void dispose() {
		_delegate.dispose();
	}

	@Override
	public boolean isDisposed() {
		return _delegate.isDisposed();
	}

	public void releaseResource() {
		_paint = null;
		_path = null;
	}
	@Override
	public void ensureResource(){
		// Goes through the delegation back into releaseResource here before new objects are made.
		// After dispose the delegation no longer holds this view, so nothing is released.
		_delegate.releaseResource();
		_paint = new Paint();
		_path = new Path();
		// 線
		_paint.setAntiAlias(true);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setColor(color);
		_paint.setStrokeWidth(size);

		// With size 0 the line stays solid even if dashed or dotted is set; solid needs no path
		// effect.
		if (style != null && size > 0) {
			switch (style) {
			case dashed:
				_paint.setPathEffect(ViewUtil.createDashedEffect(size));
				break;
			case dotted:
				_paint.setPathEffect(ViewUtil.createDottedEffect(size));
				break;
			default:
				break;
			}
		}


		// Integer division: a width of 5 gives x = 2. The line runs from the top to the full view
		// height.
		int x = this.getWidth() / 2;
		_path.reset();
		_path.moveTo(x, 0);
		_path.lineTo(x, this.getHeight());
	}

	@Override
	public void setAttributes(ContentParser parser) {
		//ビュー固有属性の設定
		parser.setAttributes(this, "color", "size", "style");
		//基本情報の設定
		getBaseInfo().setAttributes(parser);
	}
	@Override
	public void setAttribute(String name, String value) {
		// Unknown names are ignored without error.
		if(name.equals("color")){
			this.color = ContentParser.convertAttributeColor(value, "#ffffff00");
		}else if(name.equals("size")){
			this.size = ContentParser.convertAttributeFloat(value,0f,true);
		}else if(name.equals("style")){
			this.style = EnumConst.ATTRIBUTE_STYLE.getEnum(value);
		}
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
