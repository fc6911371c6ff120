/*
 * Paints a box in three layers: an optional blurred shadow, a rounded fill taken from a tiled
 * image or a colour, and an optional rounded border. Attributes arrive through setAttributes,
 * which hands the attribute names to the parser, and setAttribute converts each named value into a
 * field. onLayout calls ensureResource on the first layout or on a size change. ensureResource
 * builds each rectangle, paint and shadow bitmap only while it is still null, and onDraw draws
 * from these objects. A background image is fetched by a GetImageTask, and its callback swaps in
 * an image paint when the image arrives. setBoxAlpha scales the shadow and border alpha by this
 * view's alpha and its parent's alpha.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.task.GetImageTask;
import jp.prilevo.cloudnine9.task.param.GetImageParams;
import jp.prilevo.cloudnine9.task.result.GetImageResult;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * Boxコンポーネントに対応するカスタムViewクラスです。
 */
public class BoxView extends View
	implements ICustomView, IAttributeHolder
{

	/**
	 * Boxの背景色を表します。
	 */
	@ComponentAttribute(defaultValue="#FFFFFF00", scaling=ComponentAttribute.ScalingType.NO_SCALING, type=ComponentAttribute.AttributeType.COLOR)
	private int bgcolor = 0x00FFFFFF;
	
	/**
	 * Boxの背景を表します。
	 */
	@ComponentAttribute(defaultValue="", scaling=ComponentAttribute.ScalingType.NO_SCALING, type=ComponentAttribute.AttributeType.STRING)
	private String background = "";
	
	/**
	 * Boxのボーダーの色を表します。
	 */
	@ComponentAttribute(defaultValue="#FFFFFF00", scaling=ComponentAttribute.ScalingType.NO_SCALING, type=ComponentAttribute.AttributeType.COLOR)
	private int bordercolor = 0;
	
	/**
	 * 境界線の太さを表します。
	 */
	@ComponentAttribute(defaultValue="0", scaling=ComponentAttribute.ScalingType.NO_SCALING, type=ComponentAttribute.AttributeType.FLOAT)
	private float border = 0;
	
	/**
	 * Boxの境界線のスタイルを表します。
	 */
	@ComponentAttribute(defaultValue="solid", scaling=ComponentAttribute.ScalingType.NO_SCALING, type=ComponentAttribute.AttributeType.ENUM)
	private EnumConst.ATTRIBUTE_BORDER_STYLE borderstyle = EnumConst.ATTRIBUTE_BORDER_STYLE.solid;
	
	/**
	 * 影の大きさを表します。
	 */
	@ComponentAttribute(defaultValue="0", scaling=ComponentAttribute.ScalingType.NO_SCALING, type=ComponentAttribute.AttributeType.FLOAT)
	private float shadow = 0;
	
	/**
	 * 影の色を表します。
	 */
	@ComponentAttribute(defaultValue="#FFFFFF00", scaling=ComponentAttribute.ScalingType.NO_SCALING, type=ComponentAttribute.AttributeType.COLOR)
	private int shadowcolor = 0;
	
	/**
	 * 影のX軸方向のオフセット値を表します。
	 */
	@ComponentAttribute(defaultValue="", scaling=ComponentAttribute.ScalingType.NO_SCALING, type=ComponentAttribute.AttributeType.ANOTHER)
	private float shadowoffsetX = 0;
	
	/**
	 * 影のY軸方向のオフセット値を表します。
	 */
	@ComponentAttribute(defaultValue="", scaling=ComponentAttribute.ScalingType.NO_SCALING, type=ComponentAttribute.AttributeType.ANOTHER)
	private float shadowoffsetY = 0;
	
	/**
	 * 角の丸さを表します。
	 */
	@ComponentAttribute(defaultValue="0", scaling=ComponentAttribute.ScalingType.NORMAL, type=ComponentAttribute.AttributeType.FLOAT)
	private float roundcorner = 0;
	

	/**
	 * 背景描画用Paintオブジェクト
	 */
	private Paint _paintFill;
	
	/**
	 * 背景色描画用Paintオブジェクト
	 */
	private Paint _paintFillColor;
	
	/**
	 * 境界線描画用Paintオブジェクト
	 */
	private Paint _paintStroke;
	
	/**
	 * 背景描画用矩形
	 */
	private RectF _rectFill;
	
	/**
	 * 境界線描画用矩形
	 */
	private RectF _rectStroke;
	
	/**
	 * 影描画用BitmapDrawableオブジェクト
	 */
	private BitmapDrawable _shadowBitmapDrawable;
	
	/**
	 * 背景シェーダ
	 */
	private BitmapShader _backgroundShader = null;
	
	/**
	 * 背景画像
	 */
	private Bitmap _backgroundBitmap = null;
	
	/**
	 * ビューデリゲートクラスです。
	 */
	ViewDelegation _delegate = new ViewDelegation(this);

	/**
	 * コンストラクタです。
	 * @param context コンテキスト
	 */
	public BoxView(Context context) {
		super(context);
	}

	/* (非 Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//影があれば描画
		if (shadow > 0) {
			// The shadow is drawn first so the fill and border cover it. When shadow is above
			// zero, this relies on ensureResource having built the drawable.
			_shadowBitmapDrawable.draw(canvas);
		}
		
		//背景（画像があれば画像、なければ背景色）
		if (_paintFill != null) {
			// _paintFill exists only after the image callback succeeds. Until then, and whenever
			// no background asset is set, the colour paint is used.
			canvas.drawRoundRect(_rectFill, roundcorner, roundcorner, _paintFill);
		} else {
			canvas.drawRoundRect(_rectFill, roundcorner, roundcorner, _paintFillColor);
		}

		//境界線
		if (border > 0) {
			// Both rectangles use the same roundcorner radius, so the border follows the fill's
			// rounded shape.
			canvas.drawRoundRect(_rectStroke, roundcorner, roundcorner, _paintStroke);
		}
	}

	/**
	 * The box paints its own fill over the view's background, so a background colour (the color
	 * behavior's) becomes the fill colour.
	 */
	@Override
	public void setBackgroundColor(int color) {
		// The stored bgcolor is also read by ensureResource and by the image callback's fallback.
		// Setting the field keeps the colour in place when the paint does not exist yet.
		this.bgcolor = color;
		if (_paintFillColor != null) {
			_paintFillColor.setColor(color);
		}
		this.invalidate();
	}

	/**
	 * 現在のアルファ値をボックスの影と境界線に適用します。
	 */
	public void initBoxAlpha() {
		// The view's own alpha, read through ViewHelper, is used as the starting value.
		this.setBoxAlpha(ViewHelper.getAlpha(this));
	}
	
	/**
	 * ボックスのアルファ値を設定します。
	 * 親Viewがあれば、親Viewのアルファ値を掛け合わせます。
	 * @param alpha アルファ値(0.0～1.0)
	 */
	public void setBoxAlpha(float alpha) {
		// Only the direct parent's alpha is multiplied in. For example, an alpha of 0.5 under a
		// parent at 0.8 gives 0.4, which sets the shadow to (int)(255 × 0.4) = 102.
		if (this.getParentView() != null)
			alpha *= ViewHelper.getAlpha((View) this.getParentView());
		
		if (_shadowBitmapDrawable != null) {
			_shadowBitmapDrawable.setAlpha((int)(255f * alpha));
		}
		
		if (_paintStroke != null) {
			// The border keeps its own colour alpha, scaled by the combined alpha. A bordercolor
			// alpha byte of 0x80 (128) at 0.4 gives 51. The fill paints are not changed here.
			_paintStroke.setAlpha((int)(alpha * ((bordercolor & 0xFF000000) >>> 24)));
		}
		
		this.invalidate();
		// The parent is invalidated too, so the change is repainted there as well.
		ViewUtil.invalidateParent(this);
	}
	
	/* (非 Javadoc)
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// This test is true on a size change, but ensureResource skips any resource that already
		// exists, so the rectangles and shadow keep the size they had when first built.
		if (changed || this._rectFill == null)
			this.ensureResource();
	}

	/* (非 Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// When the delegate returns null, the standard View measurement is used. Otherwise its
		// size is taken as it is.
		ViewDelegation.Dimension size = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if (size == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.setMeasuredDimension(size.width, size.height);
		}
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#init(java.util.HashMap)
	 */
	@Override
	public void init(HashMap<String, String> params) {
		_delegate.init(params);
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#initLayout()
	 */
	@Override
	public void initLayout() {
		_delegate.initLayout();
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getBaseInfo()
	 */
	@Override
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setParentView(jp.prilevo.cloudnine9.contents.customview.ICustomView)
	 */
	@Override
	public void setParentView(ICustomView parent) {
		_delegate.setParentView(parent);
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getParentView()
	 */
	@Override
	public ICustomView getParentView() {
		return _delegate.getParentView();
	}
	
	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#addChildView(jp.prilevo.cloudnine9.contents.customview.ICustomView)
	 */
	@Override
	public void addChildView(ICustomView child) {
		_delegate.addChildView(child);
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getChildren()
	 */
	@Override
	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setFragmentDelegation(jp.prilevo.cloudnine9.activity.IFragmentDelegation)
	 */
	@Override
	public void setFragmentDelegation(IFragmentDelegation delegate) {
		_delegate.setFragmentDelegation(delegate);
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#dispose()
	 */
	@Override
	public void dispose() {
		_delegate.dispose();
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#isDisposed()
	 */
	@Override
	public boolean isDisposed() {
		return _delegate.isDisposed();
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#ensureResource()
	 */
	@Override
	public void ensureResource() {
		//リソース解放
		_delegate.releaseResource();
		
		// 影
		if (shadow > 0 && _shadowBitmapDrawable == null) {
			Paint paint = new Paint();
			paint.setColor(shadowcolor);
			// The blur radius equals the shadow size, in the same units as the attribute value.
			paint.setMaskFilter(new BlurMaskFilter(shadow, BlurMaskFilter.Blur.NORMAL));
			paint.setAntiAlias(true);

			RectF r = new RectF();
			// The bitmap is padded by the shadow size on every side so the blur fits. For a 100×50
			// box with shadow 4, r is (-4,-4,104,54), the bitmap is 108×58, and the solid
			// rectangle is drawn from (4,4) to (104,54).
			r.set(0 - shadow, 0 - shadow, this.getMeasuredWidth() + shadow, this.getMeasuredHeight() + shadow);

			// ARGB_4444 stores each colour channel and the alpha in 4 bits.
			Bitmap bitmap = Bitmap.createBitmap((int)r.width(), (int)r.height(), Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(bitmap);
			c.drawRect(shadow, shadow, this.getMeasuredWidth() + shadow, this.getMeasuredHeight() + shadow, paint);

			RectF drawRect = new RectF(r);
			// The offset moves only where the drawable is placed. For example, an offset of (2,3)
			// turns (-4,-4,104,54) into bounds of (-2,-1,106,57).
			drawRect.offset(shadowoffsetX, shadowoffsetY);

			_shadowBitmapDrawable = new BitmapDrawable(getResources(), bitmap);
			_shadowBitmapDrawable.setBounds((int)drawRect.left, (int)drawRect.top,
					(int)drawRect.right, (int)drawRect.bottom);
		}
		
		//塗り
		if (_rectFill == null) {
			_rectFill = new RectF();
			// The fill uses the measured size at the time of the first build.
			_rectFill.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
			
			_paintFillColor = new Paint();
			_paintFillColor.setStyle(Paint.Style.FILL);
			_paintFillColor.setAntiAlias(true);
			
			// A non-empty background is treated as an asset to load. The load runs asynchronously,
			// and this method goes on to set up the colour paint.
			if (StringUtil.isNotNull(this.background)) {

				// 画像があれば取得して背景に設定する
				final GetImageParams getImageParams = new GetImageParams();
				getImageParams.setAsset(this.background);
	
				GetImageTask task = new GetImageTask(this.getContext(), new IAppCallback() {
					@Override
					public void successCallback(AppResult result) {
							// A result that arrives after the delegate is disposed is ignored.
							if (_delegate.isDisposed)
								return;

						try {
							if (result instanceof GetImageResult) {
								GetImageResult getImageResult = (GetImageResult) result;
								// Without a cache path no image paint is made, and onDraw keeps
								// the colour paint.
								if (StringUtil.isNotNull(getImageResult.getCachePath())) {
									_paintFill = new Paint();
									_paintFill.setStyle(Paint.Style.FILL);
									_paintFill.setAntiAlias(true);
									
									_backgroundBitmap = getImageResult.getBitmap();
									if (_backgroundBitmap != null) {
										_backgroundShader = new BitmapShader(
												_backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
									}
									// When the result has no bitmap and no shader was made
									// earlier, the image paint falls back to bgcolor.
									if (_backgroundShader != null) {
										_paintFill.setShader(_backgroundShader);
									} else {
										_paintFill.setColor(bgcolor);
									}

									// A redraw is requested so onDraw picks up the new _paintFill.
									invalidate();
								}
							}
						} catch (Exception e) {
							// Errors in the callback are logged and not rethrown, so the box keeps
							// drawing with its colour paint.
							Log.e(this.getClass().getSimpleName(), "画像ファイル取得処理にてエラーが発生しました。", e);
						}
					}
					@Override
					public void failureCallback(AppResult result) {
						// On failure nothing is changed, and the colour paint stays in use.
						Throwable th = result.getTh();
						if (th != null) {
							Log.e(this.getClass().getSimpleName(), "画像ファイル取得処理にてエラーが発生しました。", th);
						} else {
							Log.e(this.getClass().getSimpleName(), "画像ファイル取得処理にてエラーが発生しました。");
						}
					}
				});
				// The task is started with the single image request built above.
				task.execute(new AppParams[]{getImageParams});
			}
			// This colour paint is what onDraw uses until the image paint is set.
			_paintFillColor.setColor(bgcolor);
		}
		
		//境界線
		if (_rectStroke == null) {
			_rectStroke = new RectF();
			// The stroke is centred on the rectangle, so it is inset by half the border to stay
			// inside the view.
			_rectStroke.set(border / 2, border / 2, this.getMeasuredWidth() - border / 2, this.getMeasuredHeight() - border / 2);
			
			_paintStroke = new Paint();
			_paintStroke.setStyle(Paint.Style.STROKE);
			_paintStroke.setAntiAlias(true);
			_paintStroke.setStrokeWidth(border);
			_paintStroke.setColor(bordercolor);
			
			if (borderstyle != null) {
				DashPathEffect pathEffect = null;
				// Only dotted and dashed borders get a path effect, with sizes derived from the
				// border width. Solid and any other style are drawn as a plain line.
				switch (borderstyle) {
				case dotted:
					pathEffect = ViewUtil.createDottedEffect(border);
					break;
				case dashed:
					pathEffect = ViewUtil.createDashedEffect(border);
					break;
				default:
					break;
				}
				
				// When no effect was made, the paint draws a continuous stroke.
				if (pathEffect != null) {
					_paintStroke.setPathEffect(pathEffect);
				}
			}
		}
		
		//透過処理を初期適用
		this.initBoxAlpha();
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#releaseResource()
	 */
	@Override
	public void releaseResource() {
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setAttributes(jp.prilevo.cloudnine9.parser.ContentParser)
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// "shadowoffset" is a single markup attribute that setAttribute splits into the X and Y
		// fields.
		parser.setAttributes(this, "bgcolor", "background",
				"bordercolor", "border", "borderstyle", "shadow", "shadowcolor", "shadowoffset", "roundcorner");
		// Position and size attributes are passed to the delegate's base info.
		getBaseInfo().setAttributes(parser);
	}

	/* (非 Javadoc)
	 * @see jp.prilevo.cloudnine9.parser.IAttributeHolder#setAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public void setAttribute(String attributeName, String attributeValue) {
		if (attributeName.equals("bgcolor")) {
			// Each of the three colour attributes is converted with "#FFFFFF00" as the default.
			bgcolor = ContentParser.convertAttributeColor(attributeValue, "#FFFFFF00");
		} else if (attributeName.equals("background")) {
			this.background = attributeValue;
		} else if (attributeName.equals("bordercolor")) {
			bordercolor = ContentParser.convertAttributeColor(attributeValue, "#FFFFFF00");
		} else if (attributeName.equals("border")) {
			border = ContentParser.convertAttributeFloat(attributeValue, 0f, true);
		} else if (attributeName.equals("borderstyle")) {
			// The border style is resolved by name through the enum's getEnum.
			borderstyle = EnumConst.ATTRIBUTE_BORDER_STYLE.getEnum(attributeValue);
		} else if (attributeName.equals("shadow")) {
			shadow = ContentParser.convertAttributeFloat(attributeValue, 0f, true);
		} else if (attributeName.equals("shadowcolor")) {
			shadowcolor = ContentParser.convertAttributeColor(attributeValue, "#FFFFFF00");
		} else if (attributeName.equals("shadowoffset")) {
			// "x,y" 形式
			if (!StringUtil.isNull(attributeValue)) {
				// For example, "3, -2" gives X=3 and Y=-2. Without a comma, both offsets keep
				// their old values. A part that fails to parse is given 0 as the fallback.
				int commaIndex = attributeValue.indexOf(",");
				if (commaIndex >= 0) {
					shadowoffsetX = StringUtil.tryParseFloat(attributeValue.substring(0, commaIndex).trim(), 0);
					shadowoffsetY = StringUtil.tryParseFloat(attributeValue.substring(commaIndex + 1).trim(), 0);
				}
			}
		} else if (attributeName.equals("roundcorner")) {
			// The same value is used for both the x and y radii in every drawRoundRect call.
			roundcorner = ContentParser.convertAttributeFloat(attributeValue, 0f, true);
		}
	}

	@Override
	public void setContainerView(ICustomView container) {
		_delegate.setContainerView(container);
	}
	
	@Override
	public ICustomView getContainerView() {
		return _delegate.getContainerView();
	}
}
