/*
 * Stores the attributes every component shares, plus the sizes and positions that layout works out
 * later. Each view starts from a clone of the static template, reads its own attributes through
 * setAttributes, and then has its max/fit flags and measuring size worked out from width and
 * height. The parser and the views fill in calcWidth, calcHeight and the absolute coordinates
 * later through their setters.
 */
package jp.prilevo.cloudnine9.contents.customview;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.AttributeType;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.ScalingType;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/**
 * 全コンポーネント共通の基本属性と、レイアウト計算値を保持するクラスです。
 * <p>
 * x, y, width, height, padding はスクリーンピクセル（幅320基準から換算済み）で保持します。
 * width, height は {@link EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT} の max/fit/auto の値もそのまま保持します。
 */
public class ViewBaseInfo implements Cloneable, IAttributeHolder {

	/**
	 * 各ビューが複製して使う雛形。{@link ContentParser#preCache()} が各属性の既定値を設定します。
	 */
	public static ViewBaseInfo template = new ViewBaseInfo();

	/** id属性 */
	@ComponentAttribute(type=AttributeType.STRING, scaling=ScalingType.NO_SCALING, defaultValue="")
	private String id = "";

	/** x属性 */
	@ComponentAttribute(type=AttributeType.DIMENSION, scaling=ScalingType.NORMAL, defaultValue="0")
	private int x = 0;

	/** y属性 */
	@ComponentAttribute(type=AttributeType.DIMENSION, scaling=ScalingType.NORMAL, defaultValue="0")
	private int y = 0;

	/** width属性（max/fit/autoはその値） */
	@ComponentAttribute(type=AttributeType.DIMENSION, scaling=ScalingType.NORMAL, defaultValue="0")
	private int width = 0;

	/** height属性（max/fit/autoはその値） */
	@ComponentAttribute(type=AttributeType.DIMENSION, scaling=ScalingType.NORMAL, defaultValue="0")
	private int height = 0;

	/** padding属性 */
	@ComponentAttribute(type=AttributeType.INTEGER, scaling=ScalingType.NORMAL, defaultValue="0")
	private int padding = 0;

	/** alpha属性 */
	@ComponentAttribute(type=AttributeType.FLOAT, scaling=ScalingType.NO_SCALING, defaultValue="1")
	private float alpha = 1f;

	/** origin属性（x, yを測る基準の角） */
	@ComponentAttribute(type=AttributeType.ENUM, scaling=ScalingType.NO_SCALING, defaultValue="left_top")
	private EnumConst.ATTRIBUTE_ORIGIN origin = EnumConst.ATTRIBUTE_ORIGIN.left_top;

	/** position属性（配置の基準にするコンポーネントのid） */
	@ComponentAttribute(type=AttributeType.STRING, scaling=ScalingType.NO_SCALING, defaultValue="")
	private String position = "";

	/** sendback属性 */
	@ComponentAttribute(type=AttributeType.ENUM, scaling=ScalingType.NO_SCALING, defaultValue="false")
	private EnumConst.TF sendback = EnumConst.TF.False;

	/** 計測に使う幅（max/fit/autoの場合はパーサーやビューが算出） */
	private int calcWidth = 0;

	/** 計測に使う高さ */
	private int calcHeight = 0;

	/** 画面上の絶対X座標 */
	private int absoluteX = 0;

	/** 画面上の絶対Y座標 */
	private int absoluteY = 0;

	/** width, heightのどちらかがmax */
	private boolean _hasMaxSize = false;

	/** width, heightのどちらかがfit */
	private boolean _hasFitSize = false;

	/**
	 * 解析中の要素から基本属性を読み込みます。
	 * @param parser 対象の要素に位置しているパーサー
	 */
	public void setAttributes(ContentParser parser) {
		// Only the attributes named here are read into this object, so an attribute missing from
		// the element keeps the value cloned from the template.
		parser.setAttributes(this, "id", "x", "y", "width", "height", "padding", "alpha", "origin", "position", "sendback");
		// Has to run after the attributes are read; otherwise the flags and measuring sizes would
		// still reflect the template's width and height.
		createMetrixOptionCache();
	}

	@Override
	public void setAttribute(String name, String value) {
		if (name.equals("id")) {
			id = value;
		} else if (name.equals("x")) {
			x = dimension(value);
		} else if (name.equals("y")) {
			y = dimension(value);
		} else if (name.equals("width")) {
			width = dimension(value);
		} else if (name.equals("height")) {
			height = dimension(value);
		} else if (name.equals("padding")) {
			padding = ContentParser.convertAttributeInteger(value, 0, true);
		} else if (name.equals("alpha")) {
			alpha = ContentParser.convertAttributeFloat(value, 1f, false);
		} else if (name.equals("origin")) {
			origin = EnumConst.ATTRIBUTE_ORIGIN.getEnum(value);
			// An origin the enum does not recognise falls back to left_top.
			if (origin == null) {
				origin = EnumConst.ATTRIBUTE_ORIGIN.left_top;
			}
		} else if (name.equals("position")) {
			position = value;
		} else if (name.equals("sendback")) {
			sendback = EnumConst.TF.getEnum(value);
		}
	}

	/**
	 * 座標・サイズ属性を変換します。数値は320基準から換算し、max/fit/autoはその値、不正な値は0とします。
	 */
	private static int dimension(String value) {
		int converted = ContentParser.convertAttributeDimension(value, 0, true);
		// Only the result -99999 is replaced with 0. Every other result, including the
		// max/fit/auto values, is kept as it is.
		return converted == -99999 ? 0 : converted;
	}

	/**
	 * width, heightから、max/fitの有無と、数値指定時の計測サイズを算出し直します。
	 * width, heightを変更した後に呼び出します。
	 */
	public void createMetrixOptionCache() {
		_hasMaxSize = (width == ViewDelegation.MAX) || (height == ViewDelegation.MAX);
		_hasFitSize = (width == ViewDelegation.FIT) || (height == ViewDelegation.FIT);
		// max/fit/autoの計測サイズは、後でパーサー（calcMax, adjustPosition）やLabelView.calcSizeが設定する
		calcWidth = (width >= 0) ? width : 0;
		calcHeight = (height >= 0) ? height : 0;
	}

	public boolean hasMaxSize() {
		return _hasMaxSize;
	}

	public boolean hasFitSize() {
		return _hasFitSize;
	}

	@Override
	public ViewBaseInfo clone() {
		// Every field is a primitive, a String or an enum constant, so the shallow copy shares no
		// state that the setters could change. Because the class is Cloneable, super.clone does
		// not throw here.
		try {
			return (ViewBaseInfo)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String getId() {
		return id;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Does not refresh calcWidth or the max/fit flags.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		// Does not refresh calcHeight or the max/fit flags.
		this.height = height;
	}

	public int getPadding() {
		return padding;
	}

	public float getAlpha() {
		return alpha;
	}

	public EnumConst.ATTRIBUTE_ORIGIN getOrigin() {
		return origin;
	}

	public void setOrigin(EnumConst.ATTRIBUTE_ORIGIN origin) {
		this.origin = origin;
	}

	public String getPosition() {
		return position;
	}

	public EnumConst.TF getSendBack() {
		return sendback;
	}

	public int getCalcWidth() {
		// Returns 0 for a max/fit/auto width until the parser or the view sets it.
		return calcWidth;
	}

	public void setCalcWidth(int calcWidth) {
		this.calcWidth = calcWidth;
	}

	public int getCalcHeight() {
		return calcHeight;
	}

	public void setCalcHeight(int calcHeight) {
		this.calcHeight = calcHeight;
	}

	public int getAbsoluteX() {
		// Holds the value that a layout step sets; it is not derived from x or origin.
		return absoluteX;
	}

	public void setAbsoluteX(int absoluteX) {
		this.absoluteX = absoluteX;
	}

	public int getAbsoluteY() {
		return absoluteY;
	}

	public void setAbsoluteY(int absoluteY) {
		this.absoluteY = absoluteY;
	}
}
