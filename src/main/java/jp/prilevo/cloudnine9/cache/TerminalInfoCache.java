/*
 * Singleton holding the device's screen width, height and status-bar height as strings in a
 * TerminalInfo persisted to its cache file. Their parsed double values are kept in static fields
 * that each setter resets to -1 so the next read parses again. The width also sets a scale factor,
 * width divided by PropertiesConst.IPHONE_WIDTH_PIXELS, that every numberRegulator overload
 * multiplies by. Setters change memory only, so doSerialize must be called to persist them.
 */
package jp.prilevo.cloudnine9.cache;

import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.datacontainer.TerminalInfo;

public class TerminalInfoCache extends AppCache{

	//----------------------------------------
	// 定数
	//----------------------------------------

	/** キャッシュファイル名 **/
	private static final String CACHE_NAME="terminalCache";

	//----------------------------------------
	// プロパティ
	//----------------------------------------
	/** ステータスバーの高さ**/
	private  static double statusHeightPixels=-1;
	/**
	 * Returned when no status-bar height has been stored.
	 */
	private static final double defaultStatusHeight=20;

	/** 画面サイズ横**/
	private static double widthPixels=-1;

	/** 画面サイズ縦**/
	private static double heightPixels=-1;

	/** スケール係数**/
	private static double _scaleFactor=1;

	/** TerminalInfo **/
	private TerminalInfo terminalInfo;


	/** TerminalInfoCacheインスタンス **/
	private static TerminalInfoCache mTerminalInfoCache;

	//----------------------------------------
	// コンストラクタ
	//----------------------------------------
	/**
	 * コンストラクタ
	 */
	private TerminalInfoCache(){

		// Load first, so terminalInfo is never null for the rest of the class.
		doDeserialize();

		// Without a stored width the scale factor stays at 1 until setWidthPixels is called.
		if(terminalInfo.getWidthPixels()!=null)
		setWidthPixels(terminalInfo.getWidthPixels());
	}

	//----------------------------------------
	// public メソッド
	//----------------------------------------
	/**
	 * シングルトン取得
	 * @return TerminalInfoCache
	 */
	public static synchronized TerminalInfoCache getInstance(){

		if(mTerminalInfoCache==null){
			mTerminalInfoCache=new TerminalInfoCache();
		}
		return mTerminalInfoCache;
	}

	/**
	 * スケール係数を取得
	 * @return スケール係数
	 */
	public double getRegulatorScale(){
		// 1 until a width is known, then width over the reference width.
		return _scaleFactor;
	}

	/**
	 * Throws NumberFormatException for text that is not an integer, such as "1.5".
	 */
	public String numberRegulator(String originalValue){
		return Integer.valueOf(numberRegulator(Integer.parseInt(originalValue))).toString();
	}
	/**
	 * The product is truncated, for example 7 with a factor of 1.5 gives 10, not 11.
	 */
	public int numberRegulator(int originalValue){
		return (int)(originalValue*_scaleFactor);
	}
	public long numberRegulator(long originalValue){
		return (long) (originalValue * _scaleFactor);
	}
	public float numberRegulator(float originalValue){
		return (float)(originalValue * _scaleFactor);
	}
	public double numberRegulator(double originalValue){
		return originalValue * _scaleFactor;
	}

	/**
	 * ファイルデシリアライズ
	 */
	private synchronized void doDeserialize(){
		// A stored object of any other type would fail the cast here.
		terminalInfo=(TerminalInfo)super.doDeserialize(PropertiesConst.ROOT_VERSION_DIR_NAME, CACHE_NAME);
		if(terminalInfo==null){
			terminalInfo=new TerminalInfo();
		}
	}

	/**
	 * ファイルシリアライズ
	 */
	public synchronized void doSerialize(){
		// Setters do not call this, so new sizes are lost on restart unless it is called.
		super.doSerialize(PropertiesConst.ROOT_VERSION_DIR_NAME, CACHE_NAME, terminalInfo);
	}

	public String getWidthPixels(){
		return terminalInfo.getWidthPixels();
	}

	public double getWidthPixelsForDouble(){
		// Parses the stored width once; setWidthPixels clears it, so a new width is parsed again.
		if(widthPixels<=0){
			widthPixels=Double.parseDouble(getWidthPixels());
		}
		return widthPixels;
	}

	/**
	 * For example, a width twice the reference width gives a factor of 2.0, so numberRegulator(15)
	 * returns 30.
	 */
	public void setWidthPixels(String str){
		terminalInfo.setWidthPixels(str);
		// Without this reset the old parsed width would be kept and the factor would not change.
		widthPixels=-1;

		//スケール決定
		_scaleFactor=getWidthPixelsForDouble()/PropertiesConst.IPHONE_WIDTH_PIXELS;
	}

	public String getHeightPixels(){
		return terminalInfo.getHeightPixels();
	}

	public double getHeightPixelsForDouble(){
		// Throws NullPointerException if no height has been stored. Like the width, the parse is
		// kept until setHeightPixels stores another.
		if(heightPixels<=0){
			heightPixels=Double.parseDouble(getHeightPixels());
		}
		return heightPixels;
	}

	public void setHeightPixels(String str){
		terminalInfo.setHeightPixels(str);
		// Clears the parsed height so the next getHeightPixelsForDouble reads the new string.
		heightPixels=-1;
	}

	public String getStatusHeightPixels(){
		return terminalInfo.getStatusHeightPixels();
	}

	public double getStatusHeightPixelsForDouble(){
		// Checked before the cached value, so no stored height always gives 20 whatever was parsed
		// earlier.
		if(getStatusHeightPixels()==null){
			return defaultStatusHeight;
		}
		// A stored height of 0 or less is parsed again on every call.
		if(statusHeightPixels<=0){
			statusHeightPixels=Double.parseDouble(getStatusHeightPixels());
		}
		return statusHeightPixels;
	}

	public void setStatusHeightPixels(String str){
		terminalInfo.setStatusHeightPixels(str);
		// Clears the parsed value so the new string is read on next use.
		statusHeightPixels=-1;
	}
}
