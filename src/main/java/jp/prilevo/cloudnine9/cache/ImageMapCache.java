package jp.prilevo.cloudnine9.cache;

import java.util.HashMap;

import jp.prilevo.cloudnine9.constants.PropertiesConst;

/**
 * Maps an image URL to the name of its cached file. The map is stored in /cache/img/imgMap.
 */
public class ImageMapCache extends AppCache{

	//----------------------------------------
	// 定数
	//----------------------------------------
	/** URL対応マップ **/
	private static final String URL_MAP_NAME="imgMap";

	//----------------------------------------
	// プロパティ
	//----------------------------------------
	/** キャッシュイメージマップ **/
	private HashMap<String, String> mUrlMapping;

	//----------------------------------------
	// コンストラクタ
	//----------------------------------------
	/**
	 * コンストラクタ
	 */
	public ImageMapCache(){
		doDeserialize();
	}

	//----------------------------------------
	// public メソッド
	//----------------------------------------
	/**
	 * ファイルデシリアライズ
	 */
	private synchronized void  doDeserialize(){

		// This is an unchecked cast. Content of a different type fails later, when the map is
		// used, not here.
		mUrlMapping=(HashMap<String, String>)super.doDeserialize(PropertiesConst.ROOT_IMG_DIR_NAME, URL_MAP_NAME);
		if(mUrlMapping==null){
			mUrlMapping=new HashMap<String, String>();
		}
	}

	/**
	 * ファイルシリアライズ
	 */
	private synchronized void doSerialize(){

		super.doSerialize(PropertiesConst.ROOT_IMG_DIR_NAME, URL_MAP_NAME, mUrlMapping);
	}

	/**
	 * マッピングの追加
	 * @param url URL
	 * @param fileName ファイル名
	 */
	public synchronized void addMapping(String url, String fileName){

		//キャッシュマッピング追加
		mUrlMapping.put(url, fileName);
		//シリアライズ
		doSerialize();

	}

	/**
	 * URLが含まれているか
	 * @param url URL
	 * @return true:含まれている false:含まれていない
	 */
	public synchronized boolean containsUrl(String url){
		return mUrlMapping.containsKey(url);
	}

	/**
	 * URLに該当するファイル名を取得します
	 * @param url URL
	 * @return ファイル名
	 */
	public synchronized String getFileName(String url){
		return mUrlMapping.get(url);
	}

	/**
	 * URLのマッピングを削除します
	 * @param url URL
	 */
	public synchronized void removeUrl(String url){

		mUrlMapping.remove(url);
		//シリアライズ
		doSerialize();
	}


	/**
	 * get イメージマップを取得
	 * @return mUrlMapping
	 */
	public synchronized HashMap<String, String> getUrlMapping(){
		// Returns the live map, not a copy. Changes made through it bypass synchronization and are
		// not saved.
		return mUrlMapping;
	}

	/**
	 * set イメージマップを設定
	 *
	 * @param urlMapping urlMapping
	 */
	public synchronized void setUrlMapping(HashMap<String, String> urlMapping){
		mUrlMapping=urlMapping;

		//シリアライズ
		doSerialize();
	}
}
