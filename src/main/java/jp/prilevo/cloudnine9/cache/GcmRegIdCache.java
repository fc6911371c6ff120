package jp.prilevo.cloudnine9.cache;

import jp.prilevo.cloudnine9.constants.PropertiesConst;

/**
 * Each new instance reads /cache/gcm/gcmRegId again. There is no shared singleton.
 */
public class GcmRegIdCache extends AppCache{

	//----------------------------------------
	// 定数
	//----------------------------------------
	/** キャッシュファイル名 **/
	private static final String CACHE_NAME="gcmRegId";

	//----------------------------------------
	// プロパティ
	//----------------------------------------
	/** GCM登録ID **/
	String gcmRegId;

	//----------------------------------------
	// コンストラクタ
	//----------------------------------------
	/**
	 * コンストラクタ
	 */
	public GcmRegIdCache(){
		doDeserialize();
	}

	//----------------------------------------
	// public メソッド
	//----------------------------------------
	/**
	 * ファイルデシリアライズ
	 */
	private synchronized void  doDeserialize(){

		Object obj = super.doDeserialize(PropertiesConst.ROOT_GCM_DIR_NAME,CACHE_NAME);
		// Content that is not a String is ignored, so gcmRegId stays null.
		if(obj!=null && obj instanceof String){
			gcmRegId = (String)obj;
		}
	}

	/**
	 * ファイルシリアライズ
	 */
	public synchronized void doSerialize(){

		super.doSerialize(PropertiesConst.ROOT_GCM_DIR_NAME,CACHE_NAME,gcmRegId);
	}

	/**
	 * get gcm registration ID
	 * @return gcm registration ID
	 */
	public String getGcmRegId() {
		return gcmRegId;
	}

	/**
	 * set gcm registration ID
	 * @param gcmRegId gcm registration ID
	 */
	public void setGcmRegId(String gcmRegId) {
		// Saves straight away. Setting null serializes a null object.
		this.gcmRegId = gcmRegId;
		doSerialize();
	}
}
