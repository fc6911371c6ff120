/*
 * App-wide settings: package and display names, HTTP and version-check retry limits, storage
 * lifetime in days, directory names for app, image, operation, cache, GCM and version data,
 * endpoint addresses, the binding-parameter pattern, feature switches, and drawable resource ids
 * for GCM icons. The cache classes pass ROOT_VERSION_DIR_NAME with their own cache names to
 * AppCache to choose where they persist. BEACON_REGIONS is an empty array, so no beacon region is
 * configured here.
 */
package jp.prilevo.cloudnine9.constants;

import jp.prilevo.cloudnine9.R;
import jp.prilevo.cloudnine9.beacon.BeaconRegion;

/**
 * BIND_PARAM_REGEX escapes the "$" prefix with a backslash because a bare "$" is a regex
 * end-of-input anchor. The pattern matches "$" followed by one or more letters, digits or
 * underscores, such as "$user_id" or "$a1", but not a lone "$". TAB_STYLE_SIDE holds two
 * comma-separated style names, side and facebook.
 */
public class PropertiesConst {

	/** コンストラクタ 拡張禁止*/
	private PropertiesConst(){  }

	/** beacon設定 */
	public static final BeaconRegion[] BEACON_REGIONS = new BeaconRegion[] {
	};
	
	/** 表示項目の名前 */
	public static final String APPLICATION_NAME = "cloudnine9";
	/** 表示項目の名前 (Push用 ) */
	public static final String PUSH_APPLICATION_NAME = "Cloud 9 nine";
	/** HTTP通信のリトライ回数 */
	public static final int MAX_RETRY = 3;
	/** アプリケーションパッケージルート */
	public static final String PACKAGE_ROOT = "jp.prilevo.cloudnine9";
	/** ストレージ有効期限(日数) */
	public static final int STORAGE_LIFE = 7;
	/** スクロールビュー系タブ下ロケーションの順番表示時の初期表示数 */
	public static final int SCROLLVIEW_SEQUENTIAL_DISPLAY_INITIAL_ITEMS = 1;
	/** スクロールビュー系タブ下ロケーションの順番表示時の表示間隔(ミリ秒) */
	public static final int SCROLLVIEW_SEQUENTIAL_DISPLAY_DELAY = 25;
	
	/** ルート ロケーション */
	public static final String ROOT_APP_DIR_NAME = "/app";
	/** ルート ロケーション  */
	public static final String ROOT_IMG_DIR_NAME = "/img";
	/** ルート ロケーション  */
	public static final String ROOT_OPERATION_DIR_NAME = "/operation";
	/** ルート ロケーション  */
	public static final String ROOT_CACHE_DIR_NAME = "/cache";
	/** ルート ロケーション  */
	public static final String ROOT_GCM_DIR_NAME = "/gcm";
	/** ルート ロケーション  */
	public static final String ROOT_VERSION_DIR_NAME = "/version";
	/** アプリケーションContext */
	public static final String APPCONTEXT_XML_NAME = "appContext.xml";
	/** App Manyfest */
	public static final String MANIFEST_XML_NAME = "manifest.xml";
	/** Operation モード ロケーション */
	public static final String ROOT_ZIP_DIR_NAME = "/zip";
	/** Operation モード ロケーション  */
	public static final String FONTS_DIR_NAME = "/operation/assets/fonts";
	/** バージョン確認先 */
	public static final String VERSION_CHECK_URL = "http://app.version.example/check_version.xml";
	/** ビーコン呼出先 */
	public static final String BEACON_API_URL = "http://beacon.api.example/beacon_stamp.xml";
	/** バインド パラメータKEY 接頭辞 */
	public static final String BIND_PARAM_KEY_PREFIX = "$";
	/** バインド パラメータKEY 正規表現 */
	public static final String BIND_PARAM_REGEX = "\\" + BIND_PARAM_KEY_PREFIX + "[0-9a-zA-Z_]+";
	/** 直接画面 タブ代替え用 */
	public static final String TAB_STYLE_SIDE = "side,facebook";
	/** 注意！アプリでユニークなアプリケーションキーに差し替えてください */
	public static final String APP_KEY = null;
	/**
	 * 画面の密度を設定値 1wide=1px<br>
	 * 基準となる画面幅
	 */
	public static final double IPHONE_WIDTH_PIXELS = 320;
	
	/** 
	 * StrictMode有効化
	 */
	public static final boolean IS_STRICT = false;
	
	/** 
	 * アンチエイリアシング有効化
	 */
	public static final boolean IS_ENABLED_ANTIALIASING = true;
	
	/** 表示成功後の待ち時間 */
	@Deprecated
	public static final int IMAGE_LOADING_DELAY = 500;
	
	/** 
	 * HTTPでのGetアクセス時のGZIP有効または無効
	 * */
	public static final boolean ENABLE_HTTP_GET_GZIP = false;
	
	/** ギャラリーXY 有効化 */
	public static final boolean GALLERY_XY_ENABLE = false;

	/** デフォルトのタイムアウト時間(秒) */
	public static final int GSP_TIMEOUT_DEFAULT_SEC = 60;

	/** GCM ステータスアイコン */
	public static final int Status_Icon = R.drawable.ic_status;
	
	/** 表示フォーマット */
	public static final String GCM_TIME_FORMAT = "kk:mm";

	/** GCM アイコン */
	public static final int GCM_ICON = R.drawable.ic_launcher;

	/** バージョン確認ビヘイビアのリトライ上限 */
	public static final int CHECK_VERSION_BEHAVIOR_RETRY_LIMIT = 10;

	/** GCMメッセージをダイアログ表示するか */
	public static final boolean ENABLE_GCM_MESSAGE_SHOW_DIALOG = false;
	
}
