/*
 * Shows a Google Static Maps image for a configured point, the device's last known location, or
 * both. Attribute parsing fills the coordinate, pin and zoom fields. When layout changes the
 * bounds, onLayout calls ensureResource, which builds the map URL from the measured size and
 * passes it to the delegate's background image loader. releaseResource drops that background
 * again. Tree, measurement and lifecycle calls are forwarded to a ViewDelegation.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.interfaces.ILoadImage;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * 静的地図表示コンポーネント
 * 
 */
public class StaticMapView extends ImageView implements ICustomView, ILoadImage, IAttributeHolder {

	/** 対象の緯度 */
	@ComponentAttribute(defaultValue = "0", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.DOUBLE)
	private double latitude = 0d;

	/** 対象の経度 */
	@ComponentAttribute(defaultValue = "0", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.DOUBLE)
	private double longitude = 0d;

	/** 実機の位置を表示するか */
	@ComponentAttribute(defaultValue = "false", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.ENUM)
	private EnumConst.TF showuser = EnumConst.TF.False;

	/** 地図中心を実機の位置に移動するか（対象位置ではなく） */
	@ComponentAttribute(defaultValue = "false", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.ENUM)
	private EnumConst.TF centeruser = EnumConst.TF.False;

	/** 表示範囲（ズームレベルの算出に使用） */
	@ComponentAttribute(defaultValue = "0.02", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.FLOAT)
	private float delta = 0.02f;

	/** ピンの色 */
	@ComponentAttribute(defaultValue = "red", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.ENUM)
	private EnumConst.ATTRIBUTE_PIN_COLOR color = EnumConst.ATTRIBUTE_PIN_COLOR.red;
	
	/** ピンを移動させないようにするか */
	@ComponentAttribute(defaultValue = "false", scaling = ComponentAttribute.ScalingType.NO_SCALING, type = ComponentAttribute.AttributeType.ENUM)
	private EnumConst.TF noscroll = EnumConst.TF.False;
	
	/** 読み込んだ画像の絶対パス */
	private String _absolutePath;
	
	/** 委譲クラス */
	private ViewDelegation _delegate;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public StaticMapView(Context context) {
		super(context);
		// The delegate holds the tree links, base info and disposed flag, and also performs the
		// background image load.
		_delegate = new ViewDelegation(this);
	}

	@Override
	public void init(HashMap<String, String> params) {
		_delegate.init(params);
	}

	/**
	 * 静的地図のＵＲＬを作成
	 * 
	 * @return
	 */
	public String buildUrl() {
		// URL
		Uri.Builder builder = Uri.parse("https://maps.googleapis.com/maps/api/staticmap").buildUpon();

		final String delimiter = ",";

		// 画像サイズ
		String size = String.format("%sx%s", this.getMeasuredWidth(), this.getMeasuredHeight());
		// The size comes from the measured width and height, e.g. "300x200", so it only holds real
		// values after measurement; ensureResource is called from onLayout, which follows measure.
		builder.appendQueryParameter("size", size);

		// マップタイプ
		builder.appendQueryParameter("maptype", "roadmap");

		// 言語
		builder.appendQueryParameter("language", "ja");

		// センサーの有無
		builder.appendQueryParameter("sensor", Boolean.toString(this.centeruser.getBoolean()).toLowerCase(Locale.US));

		// 画像フォーマット
		builder.appendQueryParameter("format", "png32");

		// ズームレベル
		int zoomLevel = this.getAndroidZoomLevel(this.delta, this.getMeasuredWidth());
		// Example: delta 0.02 and width 720 px at density 2.0 give dpWidth 360; 360 / 0.02 × 360 /
		// 256 = 25312.5, log2 ≈ 14.6, so zoom 14.
		builder.appendQueryParameter("zoom", String.valueOf(zoomLevel));

		// 中心点の初期値参照
		LatLng target = null;

		// ピン１の表示
		LatLng markerLatLng1 = null;
		// Any latitude and longitude but both zero (the default) count as a target, in every
		// hemisphere.
		if (this.latitude != 0 || this.longitude != 0) {
			// Both coordinates at 0, the default, mean no target pin and no center from this
			// branch; any other pair adds a pin and becomes the center.
			markerLatLng1 = new LatLng(latitude, longitude);
			this.appendPin(builder, markerLatLng1);

			// 対象位置を中心点とする
			target = markerLatLng1;
		}

		// ピン２の表示（実機位置）
		LatLng markerLatLng2 = null;
		if (this.showuser.getBoolean()) {
			// The device pin is added only when showuser is on and a last known location exists.
			Location currentLocation = this.getCurrentLocation();
			if (currentLocation != null) {
				markerLatLng2 = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				
				//ピン表示
				this.appendPin(builder, markerLatLng2);
			}
		}
		
		// 中心点変更
		if (this.centeruser.getBoolean()) {

			// 実機の位置を中心点とする
			if (markerLatLng2 != null) {
				// The device position overrides the center only if it was obtained, which needs
				// showuser as well; otherwise the center stays on the target pin.
				target = markerLatLng2;
			}
		}

		// 中心位置
		if (target != null) {
			// No center parameter is sent when there is neither a target pin nor a device
			// location; the doubles print in Java's default form, e.g. "35.68,139.76".
			String center = String.format("%s" + delimiter + "%s", target.latitude, target.longitude);
			builder.appendQueryParameter("center", center);
		}

		// 完成したURLを返す
		return builder.build().toString();
	}

	/**
	 * ピンの追加
	 * 
	 * @param builder
	 * @param latLng
	 */
	private void appendPin(Uri.Builder builder, LatLng latLng) {
		final String bar = "|";
		final String delimiter = ",";
		
		// The pin colour is the enum name in lower case, e.g. red gives "color:red", followed by
		// the coordinates as "lat,lng".
		String markers = String.format("color:%s" + bar + "label:%s" + bar + "%s" + delimiter + "%s"
				, this.color.toString().toLowerCase(Locale.US), "", latLng.latitude, latLng.longitude);
		// Each call appends a separate markers parameter, so two pins produce two markers entries.
		builder.appendQueryParameter("markers", markers);
	}

	/**
	 * 現在地取得
	 * @see LocationManager
	 * 
	 * @return
	 */
	private Location getCurrentLocation() {
		// Any exception during the lookup, such as a missing location permission, is logged and
		// gives null, which buildUrl treats as no device location.
		try {
			LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			// The GPS last fix is tried first if GPS is enabled; if GPS is off or has no fix, the
			// network provider's last fix is used, and that may still be null.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "現在地情報の取得でエラーが発生しました。", e);
			return null;
		}
	}

	/**
	 * Androidのズームレベル算出
	 * 
	 * @param delta
	 * @param width
	 * @return
	 */
	private int getAndroidZoomLevel(float delta, int width) {
		// A negative width falls back to the cached terminal width in pixels.
		if (width < 0) {
			width = StringUtil.parseInt(TerminalInfoCache.getInstance().getWidthPixels());
		}
		double dpWidth = width / this.getContext().getResources().getDisplayMetrics().density;
		double zoomLevel = this.logarithm(2, (360.00 / delta) * dpWidth / 256.0);
		// The result is truncated and then clamped to the range 0 to 21.
		return Math.min(Math.max((int)zoomLevel, 0), 21);
	}

	/**
	 * 底を渡して対数
	 * 
	 * @param base
	 * @param num
	 * @return
	 */
	private double logarithm(double base, double num) {
		// Change of base: log_b(x) = ln(x) / ln(b).
		return Math.log(num) / Math.log(base);
	}

	/**
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#initLayout()
	 */
	@Override
	public void initLayout() {
		_delegate.initLayout();
	}

	/**
	 * 画面表示サイズ算出
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The delegate may supply a fixed size; null means the usual ImageView measurement is
		// used.
		ViewDelegation.Dimension dimension = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if (dimension == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else {
			super.setMeasuredDimension(dimension.width, dimension.height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// changed is true only when position or size changed, so the map is fetched again at the
		// new size, and repeated layouts at the same bounds do not reload it.
		if (changed) {
			ensureResource();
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
	 * @see jp.prilevo.cloudnine9.contents.customview.ICustomView#getBaseInfo()
	 */
	@Override
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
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
		// Drops the loaded background; ensureResource later rebuilds the URL and loads it again.
		ViewDelegation.releaseBackground(this);
	}

	/** 解放したリソースを復旧 */
	@Override
	public void ensureResource() {
		// The URL is built fresh on each call, so the device location is read again each time.
		_delegate.loadBackgroundImage(this.buildUrl(), null);
	}

	/** 背景画像の読み込み完了時に呼ばれる */
	@Override
	public void onLoadedImage(String absolutePath) {
		_absolutePath = absolutePath;
	}

	/**
	 * 属性を設定
	 * @see jp.prilevo.cloudnine9.parser.IAttributeHolder#setAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public void setAttribute(String attributeName, String attributeValue) {
		// Unknown names are ignored; latitude and longitude fall back to 0, which buildUrl reads
		// as no target pin when both are 0, and delta falls back to 0.02.
		if (attributeName.equals("latitude")) {
			this.latitude = ContentParser.convertAttributeDouble(attributeValue, 0d, false);
		} else if (attributeName.equals("longitude")) {
			this.longitude = ContentParser.convertAttributeDouble(attributeValue, 0d, false);
		} else if (attributeName.equals("showuser")) {
			this.showuser = EnumConst.TF.getEnum(attributeValue);
		} else if (attributeName.equals("centeruser")) {
			this.centeruser = EnumConst.TF.getEnum(attributeValue);
		} else if (attributeName.equals("delta")) {
			this.delta = ContentParser.convertAttributeFloat(attributeValue, 0.02f, false);
		} else if (attributeName.equals("color")) {
			this.color = EnumConst.ATTRIBUTE_PIN_COLOR.getEnum(attributeValue);
		} else if (attributeName.equals("noscroll")) {
			this.noscroll = EnumConst.TF.getEnum(attributeValue);
		}
	}

	
	@Override
	public void setAttributes(ContentParser parser) {
		// 属性を設定
		parser.setAttributes(this, "latitude", "longitude", "showuser", "centeruser", "delta", "color", "noscroll");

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
