/*
 * Keeps a single process-wide AppContext, loaded from its cache file when the instance is first
 * created and written back whenever a new context is set. If the file cannot be read, a fresh
 * AppContext is used instead.
 */
package jp.prilevo.cloudnine9.cache;

import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.datacontainer.appcontext.AppContext;

public class AppContextCache extends AppCache{

	//----------------------------------------
	// 定数
	//----------------------------------------
	/** キャッシュファイル名 **/
	private static final String CACHE_NAME="appContextCache";

	//----------------------------------------
	// プロパティ
	//----------------------------------------
	/** AppContextCacheインスタンス **/
	private static AppContextCache mAppContextCache;
	/** 内部コンテキスト **/
	private AppContext mContext;
	//----------------------------------------
	// コンストラクタ
	//----------------------------------------
	/**
	 * コンストラクタ
	 */
	private AppContextCache(){
		// The file is read once per process; later changes made on disk by other code are not
		// seen.
		doDeserialize();
	}

	//----------------------------------------
	// public メソッド
	//----------------------------------------
	/**
	 * シングルトン取得
	 * @return AppContextCache
	 */
	public static synchronized AppContextCache getInstance(){

		if(mAppContextCache==null){
			mAppContextCache=new AppContextCache();
		}
		return mAppContextCache;
	}

	/**
	 * ファイルデシリアライズ
	 */
	private synchronized void doDeserialize(){

		// A null result covers both a missing file and one AppCache could not read and has
		// deleted.
		mContext=(AppContext)super.doDeserialize(PropertiesConst.ROOT_APP_DIR_NAME, CACHE_NAME);
		if(mContext==null){
			mContext=new AppContext();
		}
	}

	/**
	 * ファイルシリアライズ
	 */
	public synchronized void doSerialize(){

		super.doSerialize(PropertiesConst.ROOT_APP_DIR_NAME, CACHE_NAME, mContext);
	}

	/**
	 * get mContext
	 *
	 * @return mContext mContext
	 */
	public AppContext getContext(){
		// Returns the live object; changes made to it are stored only at the next doSerialize or
		// setContext.
		return mContext;
	}

	/**
	 * Set mContext
	 *
	 * @param context context
	 */
	public void setContext(AppContext context){
		// Saving right away means a set context survives a restart; an I/O failure surfaces here
		// as AppRuntimeException.
		mContext=context;
		doSerialize();
	}
}
