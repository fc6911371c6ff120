/*
 * Provides a single-line text input built from screen XML. The parser passes XML attributes to
 * setAttribute and the base attributes to ViewBaseInfo, and init then applies the stored fields to
 * the EditText. Measuring, the parent/child links and disposal are passed to a ViewDelegation.
 * Whatever text is shown at the time of sending is the value that getValue and getHttpRequestData
 * hand to an HTTP request.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.AttributeType;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.ScalingType;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;

import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 一行のテキスト入力
 * <pre>
 * 記法：　&lt;text id="" value="" size="" font="" weight="" align="" bgcolor="" color="" x="" y="" width="" height="" &gt;
 * </pre>
 * 入力した文字列がこのビューの値となり、&lt;http&gt;&lt;text id name&gt;で送信されます。
 */
public class TextView extends EditText implements ICustomView, IAttributeHolder, ITextChange, IGetHttpRequestData {

	@ComponentAttribute(type=AttributeType.INTEGER, scaling=ScalingType.FONT_SIZE, defaultValue="14")
	private int size = 14;
	@ComponentAttribute(type=AttributeType.STRING, scaling=ScalingType.NO_SCALING, defaultValue="")
	private String font;
	@ComponentAttribute(type=AttributeType.STRING, scaling=ScalingType.NO_SCALING, defaultValue="")
	private String value = "";
	@ComponentAttribute(type=AttributeType.ENUM, scaling=ScalingType.NO_SCALING, defaultValue="normal")
	private EnumConst.ATTRIBUTE_WEIGHT weight = EnumConst.ATTRIBUTE_WEIGHT.normal;
	@ComponentAttribute(type=AttributeType.ENUM, scaling=ScalingType.NO_SCALING, defaultValue="left")
	private EnumConst.ATTRIBUTE_ALIGN align = EnumConst.ATTRIBUTE_ALIGN.left;
	@ComponentAttribute(type=AttributeType.COLOR, scaling=ScalingType.NO_SCALING, defaultValue="#FFFFFF")
	private int bgcolor = Color.WHITE;
	@ComponentAttribute(type=AttributeType.COLOR, scaling=ScalingType.NO_SCALING, defaultValue="#000000")
	private int color = Color.BLACK;

	/** 文字の縦位置（複数行入力では上寄せ） */
	protected int verticalGravity = Gravity.CENTER_VERTICAL;

	/** 委譲クラス */
	protected ViewDelegation _delegate;

	/**
	 * Subclasses run their own settings after this constructor. For example, TextareaView switches
	 * back to multi-line and changes verticalGravity here, before init reads it.
	 */
	public TextView(Context context) {
		super(context);
		// The field default is scaled here; a size given in the XML is scaled when it is read.
		size = TerminalInfoCache.getInstance().numberRegulator(size);
		_delegate = new ViewDelegation(this);
		setSingleLine(true);
	}

	/**
	 * Must run after setAttributes, because it only applies the values already stored in the
	 * fields.
	 */
	@Override
	public void init(HashMap<String, String> params) {
		_delegate.init(params);
		// value is passed through BindParamManager.replace before it is shown, so the initial text
		// is the replaced string.
		setText(BindParamManager.replace(value));
		// Combines the horizontal gravity from align with the vertical one. For example,
		// align=left in a TextareaView gives a left, top position.
		setGravity(align.getGravity() | verticalGravity);
		setBackgroundColor(bgcolor);
		setTextColor(color);
		// Uses pixel units because size has already been scaled, either in the constructor or when
		// the attribute was read.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		int style = (weight == EnumConst.ATTRIBUTE_WEIGHT.bold) ? Typeface.BOLD : Typeface.NORMAL;
		// If a file exists at the font's path, it is loaded from that file. Otherwise the name is
		// used as a system family name. Passing style again lets Android fake bold when the
		// typeface has no bold face.
		if (StringUtil.isNotNull(font)) {
			File fontFile = new File(FileUtil.getFontPath(font));
			setTypeface(fontFile.isFile() ? Typeface.createFromFile(fontFile) : Typeface.create(font, style), style);
		} else {
			setTypeface(Typeface.DEFAULT, style);
		}
	}

	@Override
	public void initLayout() {
		_delegate.initLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When the delegate returns null, EditText measures itself as usual. Otherwise the
		// delegate's size is used exactly as given.
		ViewDelegation.Dimension d = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if (d == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.setMeasuredDimension(d.width, d.height);
		}
	}

	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("size")) {
			this.size = ContentParser.convertAttributeInteger(value, 14, true);
		} else if (key.equals("font")) {
			this.font = value;
		} else if (key.equals("weight")) {
			this.weight = EnumConst.ATTRIBUTE_WEIGHT.getEnum(value);
		} else if (key.equals("align")) {
			EnumConst.ATTRIBUTE_ALIGN a = EnumConst.ATTRIBUTE_ALIGN.getEnum(value);
			this.align = (a != null) ? a : EnumConst.ATTRIBUTE_ALIGN.left;
		} else if (key.equals("bgcolor")) {
			this.bgcolor = ContentParser.convertAttributeColor(value, "#FFFFFF");
		} else if (key.equals("color")) {
			this.color = ContentParser.convertAttributeColor(value, "#000000");
		} else if (key.equals("value")) {
			this.value = value;
		}
	}

	@Override
	public void setAttributes(ContentParser parser) {
		// Only these names are read into this view. The common attributes such as id, x and width
		// are then read into the delegate's ViewBaseInfo.
		parser.setAttributes(this, "size", "font", "weight", "align", "bgcolor", "color", "value");
		getBaseInfo().setAttributes(parser);
	}

	/**
	 * @return 入力中の文字列
	 */
	public String getValue() {
		// Returns the current text, not the value attribute, so anything the user typed or
		// changeText set is included.
		return getText().toString();
	}

	@Override
	public void changeText(CharSequence text) {
		setText(text);
	}

	@Override
	public AbstractContentBody getHttpRequestData() throws UnsupportedEncodingException {
		// Encodes the current text as a multipart string body using the platform's default
		// charset.
		return new StringBody(getValue(), Charset.defaultCharset());
	}

	@Override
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

	@Override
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

	@Override
	public void releaseResource() {
	}

	@Override
	public void ensureResource() {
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
