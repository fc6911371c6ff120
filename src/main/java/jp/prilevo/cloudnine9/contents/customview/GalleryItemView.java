/*
 * Serves as one page inside a gallery, as a relative layout that hands its tree links, base info
 * and lifecycle calls to a ViewDelegation. setAttributes does not read the parser. It always
 * places the item at (0, 0) with fit width and height, then builds the base info's metric option
 * cache. ensureResource and releaseResource do nothing, so the item holds no resources of its own.
 * Measuring first runs the RelativeLayout measurement, which measures the children, and then uses
 * the delegate's size when it returns one.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

/**
 * Galleryに付随する、GalleryItemに対応するカスタムViewクラスです。
 * <p>座標は常に(0, 0)、幅と高さはfitで設定されます。
 */
@IIsolatedView
public class GalleryItemView extends AppRelativeLayout implements ICustomView {
	
	/**
	 * ビューデリゲートクラスです。
	 */
	private ViewDelegation _delegate = new ViewDelegation(this);

	/**
	 * コンストラクタです。
	 * @param context コンテキスト
	 */
	public GalleryItemView(Context context) {
		super(context);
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
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// This first pass runs the RelativeLayout measurement, including the children, before the
		// delegate's size is asked for.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// A non-null size from the delegate replaces the measured dimensions. A null result leads
		// to the standard measurement.
		ViewDelegation.Dimension size = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if (size == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.setMeasuredDimension(size.width, size.height);
		}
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
		// The parser is not consulted, so position and size attributes in the markup have no
		// effect on a gallery item.
		ViewBaseInfo attr = this.getBaseInfo();
		
		attr.setX(0);
		attr.setY(0);
		// Both width and height use the fit size value, so each item takes the size given by the
		// delegate's fit handling.
		attr.setWidth(EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.fit.getValue());
		attr.setHeight(EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.fit.getValue());
		
		//メトリックオプションのキャッシュを構築
		attr.createMetrixOptionCache();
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
