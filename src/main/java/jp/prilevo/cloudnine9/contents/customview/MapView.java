/*
 * Embeds a map in a layout view and sets it up from parsed content attributes. init hands setup to
 * the delegate, then adds a SupportMapFragment into the container whose id is this view's id, and
 * asks that fragment for its map. When the map arrives, onMapReady stores it and runs initMap.
 * initMap places pins, chooses a camera target and a zoom derived from delta and the view width,
 * and applies the gesture and control settings. The attribute fields are read only at that point,
 * so values set before the map is ready take effect. The noscroll flag also decides whether the
 * parent may intercept touches and whether a click listener is installed.
 */
package jp.prilevo.cloudnine9.contents.customview;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

import jp.prilevo.cloudnine9.R;
import jp.prilevo.cloudnine9.activity.IFragmentDelegation;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ComponentAttribute;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * COLOR: red(赤) | green(緑) | purple(紫)
 */
@Deprecated
public class MapView extends AppRelativeLayout implements ICustomView, IAttributeHolder, OnMapReadyCallback {
    /**
     * Parsed as a double with no scaling. A pin is placed unless both latitude and longitude are
     * zero, so the default of 0 means no pin.
     */
    @ComponentAttribute(type = ComponentAttribute.AttributeType.DOUBLE, defaultValue = "0", scaling = ComponentAttribute.ScalingType.NO_SCALING)
    private double latitude = 0;
    /**
     * Paired with latitude: a zero here alone still places a pin when latitude is non-zero.
     */
    @ComponentAttribute(type = ComponentAttribute.AttributeType.DOUBLE, defaultValue = "0", scaling = ComponentAttribute.ScalingType.NO_SCALING)
    private double longitude = 0;
    /**
     * When true, initMap adds a pin at the device position if a fix can be found.
     */
    @ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "false", scaling = ComponentAttribute.ScalingType.NO_SCALING)
    private EnumConst.TF showuser = EnumConst.TF.False;
    /**
     * Has an effect only together with showuser, because the device position is looked up only
     * when showuser is on.
     */
    @ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "false", scaling = ComponentAttribute.ScalingType.NO_SCALING)
    private EnumConst.TF centeruser = EnumConst.TF.False;
    /**
     * Span in degrees to show across the view width, turned into a zoom level by
     * getAndroidZoomLevel. initMap clamps negative values to 0.
     */
    @ComponentAttribute(type = ComponentAttribute.AttributeType.FLOAT, defaultValue = "0.02", scaling = ComponentAttribute.ScalingType.NO_SCALING)
    private float delta = (float) 0.02;
    /**
     * Selects the pin drawable in setPin for both the specified pin and the device pin.
     */
    @ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "red", scaling = ComponentAttribute.ScalingType.NO_SCALING)
    private EnumConst.ATTRIBUTE_PIN_COLOR color = EnumConst.ATTRIBUTE_PIN_COLOR.red;
    /**
     * True turns off every map gesture, leaves touch interception to the default, and is the only
     * case in which setOnMapClickListener installs a listener.
     */
    @ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "false", scaling = ComponentAttribute.ScalingType.NO_SCALING)
    private EnumConst.TF noscroll = EnumConst.TF.False;

    /**
     * Handles tree links, base info, fragment delegation and disposal for this view.
     */
    private ViewDelegation _delegate = new ViewDelegation(this);
    /**
     * Null until onMapReady runs; initMap returns at once while it is null.
     */
    private GoogleMap _map;

    /**
     * コンストラクタ
     */
    public MapView(Context context) {
        super(context);
    }

    /**
     * 初期化
     */
    @SuppressWarnings("deprecation")
	@Override
    public void init(HashMap<String, String> params) {
        _delegate.init(params);
        // getMapAsync only registers the callback here. onMapReady runs later, once the fragment
        // has been attached by the transaction below.
        SupportMapFragment mapFragment = new SupportMapFragment();
        mapFragment.getMapAsync(this);
        // The fragment goes into this view's own id and is tagged with that id as a string. The
        // cast fails unless the context is a FragmentActivity.
        int mapId = getId();
        ((FragmentActivity) this.getContext()).getSupportFragmentManager().beginTransaction().add(mapId, mapFragment, String.valueOf(mapId)).commit();
    }

    /**
     * 地図の初期化
     */
    public void initMap() {
        if(_map == null) return;
        LatLng pin = null;
        LatLng center = null;
        LatLng currentLatLng = null;
        // 指定位置
        if(0 != this.latitude || 0 != this.longitude) {
            pin = new LatLng(this.latitude, this.longitude);

            setPin(_map, pin);
            center = pin;
        }
        // 現在地
        if(this.showuser != null && this.showuser.getBoolean()) {
            // Uses the map's own location layer when it is enabled, otherwise the last fix known
            // to LocationManager. Either source can return null, and then no pin is set.
            Location location;
            if(_map.isMyLocationEnabled())
                location = _map.getMyLocation();
            else
                location = getCurrentLocation();
            if(location != null)
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            setPin(_map, currentLatLng);
        }
        // 地図の中心
        if(this.centeruser != null && this.centeruser.getBoolean() && currentLatLng != null) {
            // The device position replaces the specified pin as the camera target when it is
            // known, that is, when showuser is on and a fix was found.
            center = currentLatLng;
        }
        // With delta 0 the zoom math divides by zero: the result is infinite and is cast to
        // Integer.MAX_VALUE, so the zoom is clamped to 21, the closest view.
        if(this.delta < 0) this.delta = 0;
        // Without a target (no pin and no device position) the camera stays where it is.
        if(center != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(center)
                    .zoom(getAndroidZoomLevel(delta, getBaseInfo().getWidth()))
                    .build();
            _map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // A null noscroll leaves the map's gesture settings as they are.
        UiSettings uiSettings = _map.getUiSettings();

        if(noscroll != null) {
            uiSettings.setAllGesturesEnabled(!noscroll.getBoolean());
        }
        // その他コントロール
        uiSettings.setCompassEnabled(false);
        // The compass, the my-location button and the zoom controls are turned off whatever the
        // attributes say.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
    }

    /**
     * 指定位置にピンを立てる
     */
    private void setPin(GoogleMap map, LatLng latLng) {
        if(map == null || latLng == null) return;
        BitmapDescriptor bitmap = null;
        // A colour outside these cases leaves bitmap null, and that null is passed to the marker
        // unchanged.
        switch (color) {
		case red:
    		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.red);
			break;
		case green:
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.green);
			break;
		case purple:
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.purple);
			break;
		default:
			break;
		}
        MarkerOptions op = new MarkerOptions();
        op.position(latLng);
        op.icon(bitmap);
        map.addMarker(op);
    }

    /**
     * Returns null when neither provider has a stored fix, or when the lookup throws, for example
     * a SecurityException without location permission. The error is logged and not rethrown.
     */
    public Location getCurrentLocation() {
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
            // GPS is left as the user set it. The GPS fix is tried first, and the network provider
            // only when GPS returns null.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "現在地情報の取得でエラーが発生しました。", e);
        }
        return location;
    }

    /**
     * 縮尺の計算
     * @param span 縮尺
     * @param viewWidth 地図を表示している画面の幅
     */
    private int getAndroidZoomLevel(float span, int viewWidth) {
      // At zoom 0 the whole 360 degrees of longitude span one 256-pixel tile, and each zoom step
      // doubles that width.
      final int PIXEL = 256;
      // A negative width, such as an unset one, falls back to the screen width in pixels from
      // TerminalInfoCache.
      if(viewWidth < 0)
          viewWidth = StringUtil.parseInt(TerminalInfoCache.getInstance().getWidthPixels());
      // The result is the tile multiple for the view width, 360/span × (width/density)/256. For
      // example, span 0.02 on a 1080 px view at density 3 gives 18000 × 360 / 256 = 25312.5.
      double degree = 360.0 / span;
      final float density = getContext().getResources().getDisplayMetrics().density;
      degree *= viewWidth / density;
      degree /= PIXEL;
      // 指定された範囲の範囲を取得できるズームレベルへ調整
      int zoomLevel = (int)logarithm(2, degree);
      zoomLevel = Math.max(zoomLevel, 0);
      zoomLevel = Math.min(zoomLevel, 21);
      return zoomLevel;
    }

    /**
     * 対数計算
     */
    private double logarithm(double base, double antilog) {
      // Change of base: log_b(x) = ln(x) / ln(b).
      return Math.log(antilog) / Math.log(base);
    }

    @Override
    public void ensureResource() {}

    @Override
    public void initLayout() {
        _delegate.initLayout();
    }

    @Override
    public void releaseResource() {}

    @Override
    public void setParentView(ICustomView parentView) {
        _delegate.setParentView(parentView);
    }

    @Override
    public ICustomView getParentView() {
        return _delegate.getParentView();
    }

    @Override
    public void addChildView(ICustomView childView) {
        _delegate.addChildView(childView);
    }

    @Override
    public List<ICustomView> getChildren() {
        return _delegate.getChildren();
    }

    @Override
    public ViewBaseInfo getBaseInfo() {
        return _delegate.getBaseInfo();
    }

    /**
     * MapViewなどスクロールさせたい場合に親viewのスクロールにならないようにする
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the map is scrollable, a touch-down stops ancestors from intercepting, so drags
        // pan the map and don't scroll the parent. Up or cancel releases this again. Returning
        // false lets the events reach the map. A noscroll that is true or null falls through to
        // the default handling.
        if(noscroll != null && !noscroll.getBoolean())
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        else
            return super.onInterceptTouchEvent(ev);
        return false;
    }

    /**
     * A null listener is ignored. A listener is installed only when noscroll is true.
     */
    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        if(listener == null) return;
        if(noscroll != null && noscroll.getBoolean())
            _map.setOnMapClickListener(listener);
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
    public void setAttributes(ContentParser contentParser) {
        // Fills the annotated fields listed here, then lets the base info read its own layout
        // attributes.
        contentParser.setAttributes(this, "latitude", "longitude", "showuser", "centeruser", "delta", "color", "noscroll");
        this.getBaseInfo().setAttributes(contentParser);
    }

    @Override
    public void setAttribute(String attribute, String attributeValue) {
        // Unknown attribute names are ignored. Numeric values go through the same converters the
        // parser uses.
        if(attribute.equals("latitude")) {
            this.latitude = ContentParser.convertAttributeDouble(attributeValue, 0, false);
        } else if(attribute.equals("longitude")) {
            this.longitude = ContentParser.convertAttributeDouble(attributeValue, 0, false);
        } else if(attribute.equals("showuser")) {
            this.showuser = EnumConst.TF.getEnum(attributeValue);
        } else if(attribute.equals("centeruser")) {
            this.centeruser = EnumConst.TF.getEnum(attributeValue);
        } else if(attribute.equals("delta")) {
            this.delta = ContentParser.convertAttributeFloat(attributeValue, (float) 0.02, false);
        } else if(attribute.equals("color")) {
            this.color = EnumConst.ATTRIBUTE_PIN_COLOR.getEnum(attributeValue);
        } else if(attribute.equals("noscroll")) {
            this.noscroll = EnumConst.TF.getEnum(attributeValue);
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

    @Override
    public void onMapReady(GoogleMap map) {
        // The map must be stored before initMap, which returns early while _map is null.
        _map = map;
        initMap();
    }
}
