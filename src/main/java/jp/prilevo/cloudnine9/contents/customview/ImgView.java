/*
 * An ImageView whose picture is loaded from a url or asset attribute and whose loaded file can be
 * sent as an HTTP multipart part. setAttributes reads url, passed through
 * BindParamManager.replace, and asset. init runs the delegate's init and then ensureResource,
 * which asks the delegate to load the image from them. The file path arrives through onLoadedImage
 * or changeImage and is kept in _absoluteTempPath, which getHttpRequestData turns into a FileBody.
 * Tree and lifecycle calls go to a ViewDelegation owned by each instance.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.contents.customview.ViewDelegation.Dimension;
import jp.prilevo.cloudnine9.contents.customview.interfaces.ILoadImage;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.AttributeType;
import jp.prilevo.cloudnine9.parser.ComponentAttribute.ScalingType;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;

import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Img custom view class
 * <p>
 */
public class ImgView extends ImageView implements ICustomView, IImageChange, IGetHttpRequestData, ILoadImage, IAttributeHolder {

	/** url属性 */
	@ComponentAttribute(type=AttributeType.STRING, defaultValue="", scaling=ScalingType.NO_SCALING)
	private String				url;

	/** asset属性 */
	@ComponentAttribute(type=AttributeType.STRING, defaultValue="", scaling=ScalingType.NO_SCALING)
	private String				asset;

	/**
	 * Path of the current image file; it is null until onLoadedImage or changeImage sets it, and
	 * while it is null no request body can be built.
	 */
	private String							_absoluteTempPath;

	/** ViewDeleagte instance */
	private ViewDelegation _delegate = new ViewDelegation(this);


	/**
	 * @param context
	 */
	public ImgView(Context context) {
		super(context);
	}


	/** 初期化処理 */
	public void init(HashMap<String, String> parameter) {
		// ViewDelegation invoke
		_delegate.init(parameter);

		// 背景のロード
		this.ensureResource();
	}


	/** viewの初期化レイアウト処理 */
	public void initLayout() {
		_delegate.initLayout();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A null size from the delegate falls back to ImageView's own measuring.
		Dimension dimension = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if( dimension == null )
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			super.setMeasuredDimension(dimension.width, dimension.height);
	}


	@Override
	public void releaseResource() {}


	@Override
	public void ensureResource() {
		// Loads again on every call; releaseResource is empty, so nothing loaded here is freed by
		// this view.
		_delegate.loadBackgroundImage(url, asset);
	}


	public void onLoadedImage(String cacheFullPath) {
		// Only the path is recorded; this method does not change the displayed image.
		_absoluteTempPath = cacheFullPath;
	}


	/** @return baseInfo */
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}


	public void setParentView(ICustomView parentView) {
		_delegate.setParentView(parentView);
	}


	public ICustomView getParentView() {
		return _delegate.getParentView();
	}


	public void addChildView(ICustomView child) {
		_delegate.addChildView(child);
	}


	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}


	public void changeImage(String cacheFullPath, Bitmap bitmap) {
		// The path and the shown bitmap change together, so a later upload sends the file passed
		// here.
		_absoluteTempPath = cacheFullPath;
		ViewDelegation.setBackgroundImage(this, bitmap);
	}


	/**
	 * @return HTTPコネクション時に送信する画像として取り出す(パスが存在しなければnull).
	 */
	public AbstractContentBody getHttpRequestData() {
		// With no recorded path, a warning naming the view id is logged and null is returned, so
		// callers must handle a missing body.
		if( StringUtil.isNotNull(_absoluteTempPath) ) {
			File file = FileUtil.getFileByAbsolutePath(_absoluteTempPath);
			// The MIME type is derived from the file through FileUtil.
			return new FileBody(file, FileUtil.getMIMEType(file));
		}
		Log.w(getClass().getSimpleName(), String.format("HTTPアクションで送信する画像が見つからない(%s)", this.getId()));
		return null;
	}


	/**
	 * @param delegation
	 */
	public void setFragmentDelegation(IFragmentDelegation delegation) {
		_delegate.setFragmentDelegation(delegation);
	}


	@Override
	public Dimension getDimension() {
		// Dimension is an inner class of the delegate, so it is created through _delegate; before
		// layout the size is 0 by 0.
		return _delegate.new Dimension(this.getWidth(), this.getHeight());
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
		if( attribute_name.equals("url") ) {
			// Only url goes through BindParamManager.replace; asset is stored as given.
			this.url = BindParamManager.replace(attribute_value);
		} else if( attribute_name.equals("asset") ) {
			this.asset = attribute_value;
		}
	}


	/**
	 * setAttributes
	 * 
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// 自身のタグから値を抽出
		parser.setAttributes(this, "url", "asset");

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
