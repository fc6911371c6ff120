/*
 * A toggle button that takes its starting state from the on attribute at init and adds its value
 * to HTTP requests only while it is checked. Tree, measurement and lifecycle calls are forwarded
 * to a ViewDelegation, and setAttribute fills the two annotated fields that init and
 * getHttpRequestData read.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.util.Log;
import android.widget.ToggleButton;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.HttpRequestUtil;

import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * スイッチ
 * <pre>
 * 記法：　&lt;switch on="" value="" id="" left="" top="" width="" height="" &gt;
 * 
 * </pre>
 * 
 * 
 */
public class SwitchView extends ToggleButton implements ICustomView, IGetHttpRequestData, IAttributeHolder {
	
	/** 初期状態（省略時はOFF） */
	@ComponentAttribute(
			defaultValue = "false",
			type = ComponentAttribute.AttributeType.ENUM, 
			scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private EnumConst.TF on = EnumConst.TF.False;
	
	/** 値 */
	@ComponentAttribute(
			defaultValue = "",
			type = ComponentAttribute.AttributeType.STRING, 
			scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private String value;

	/** 委譲クラス */
	private ViewDelegation _delegate;
	
	/** コンストラクタ */
	public SwitchView(Context context) {
		super(context);
		// The delegate holds the tree links, base info, fragment delegation and disposed flag that
		// the interface methods forward to.
		_delegate = new ViewDelegation(this);
	}
	
	/** 初期化 */
	@Override
	public void init(HashMap<String, String> params) {
		// init must follow setAttributes so that on has been read; a null on is treated as off.
		_delegate.init(params);
		if (on != null) {
			this.setChecked(on.getBoolean());
		} else {
			this.setChecked(false);
		}
	}

	/**
	 * 再連結処理
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#initLayout()
	 */
	@Override
	public void initLayout() {
		_delegate.initLayout();
	}
	
	/**
	 * 画面サイズ計算
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The delegate may supply a fixed size; null means the ToggleButton's own measurement is
		// used.
		ViewDelegation.Dimension dimension = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if (dimension == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else {
			super.setMeasuredDimension(dimension.width, dimension.height);
		}
	}
	
	/**
	 * 親の設定
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setParentView(jp.prilevo.cloudnine9.contents.customview.ICustomView)
	 */
	@Override
	public void setParentView(ICustomView parentView) {
		_delegate.setParentView(parentView);
	}

	/**
	 * 親の取得
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getParentView()
	 */
	@Override
	public ICustomView getParentView() {
		return _delegate.getParentView();
	}

	/**
	 * 子の追加
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#addChildView(jp.prilevo.cloudnine9.contents.customview.ICustomView)
	 */
	@Override
	public void addChildView(ICustomView child) {
		_delegate.addChildView(child);
	}

	/**
	 * 子一覧の取得
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getChildren()
	 */
	@Override
	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}

	/**
	 * 基本情報の取得
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getBaseInfo()
	 */
	@Override
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}
	
	/**
	 * While checked, the value is sent with bind placeholders replaced, in the platform default
	 * charset; while unchecked, null is returned so the switch adds nothing to the request.
	 */
	@Override
	public AbstractContentBody getHttpRequestData() {
		try {
			if (this.isChecked()) {
				// Placeholders are resolved at request time, so the current bound values are used
				// rather than those present at parse time.
				return new StringBody(BindParamManager.replace(value), Charset.defaultCharset());
			}
			else {
				//OFFの時は何も送らない
				return null;
			}
		} catch (Exception e) {
			// The failure is logged under HttpRequestUtil's tag with this view's id, then rethrown
			// unchecked as AppRuntimeException.
			Log.e(HttpRequestUtil.class.getSimpleName(), String.format("パラメータの設定に失敗(%s)", this.getId()));
			throw new AppRuntimeException(e);
		}
	}
	
	
	/**
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setFragmentDelegation(jp.prilevo.cloudnine9.activity.IFragmentDelegation)
	 */
	@Override
	public void setFragmentDelegation(IFragmentDelegation fragmentDelegation) {
		_delegate.setFragmentDelegation(fragmentDelegation);
	}

	/**
	 * 廃棄処理
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#dispose()
	 */
	@Override
	public void dispose() {
		_delegate.dispose();
	}
	
	/**
	 * 廃棄フラグの取得
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#isDisposed()
	 */
	@Override
	public boolean isDisposed() {
		return _delegate.isDisposed();
	}
	
	/** リソースを解放 */
	@Override
	public void releaseResource() {
	}
	
	/** 解放したリソースを復旧 */
	@Override
	public void ensureResource() {
	}
	
	/**
	 * 属性を設定
	 * @see jp.prilevo.cloudnine9.parser.IAttributeHolder#setAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public void setAttribute(String attributeName, String attributeValue) {
		// Names other than on and value are ignored.
		if (attributeName.equals("on")) {
			this.on = EnumConst.TF.getEnum(attributeValue);
		}
		else if (attributeName.equals("value")) {
			// Stored raw; bind placeholders are replaced only when the request data is built.
			this.value = attributeValue;
		}
	}
	
	@Override
	public void setAttributes(ContentParser parser) {
		// 属性を設定
		parser.setAttributes(this, "on", "value");
		// 基本属性の取得
		this.getBaseInfo().setAttributes(parser);
	}

	/**
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#setContainerView(jp.prilevo.cloudnine9.contents.customview.ICustomView)
	 */
	@Override
	public void setContainerView(ICustomView containerView) {
		_delegate.setContainerView(containerView);
	}
	
	/**
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getContainerView()
	 */
	@Override
	public ICustomView getContainerView() {
		return _delegate.getContainerView();
	}
	
	
}
