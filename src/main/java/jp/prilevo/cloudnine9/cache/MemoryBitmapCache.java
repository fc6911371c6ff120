/*
 * Process-wide in-memory map from a bitmap's path to a soft reference to the Bitmap, so the
 * garbage collector may clear entries under memory pressure. getCache can therefore return null
 * even for a path that was added. The counters feed a hit-rate log and are updated only while
 * DebugConfig.isDebugCache is set.
 */
package jp.prilevo.cloudnine9.cache;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import jp.prilevo.cloudnine9.constants.DebugConfig;

public class MemoryBitmapCache {
	//----------------------------------------
	// プロパティ
	//----------------------------------------
	private static MemoryBitmapCache mMemoryBitmapCache;
	/** ビットマップキャッシュ **/
	private HashMap<String, SoftReference<Bitmap>> mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	//----------------------------------------
	// デバッグ用フィールド
	//----------------------------------------
	private int _countRef = 0;
	/**
	 * Debug statistics; _countHit is increased only while cache debugging is enabled.
	 */
	private int _countHit = 0;
	private int _countItems = 0;
	private int _totalBytes = 0;

	//----------------------------------------
	// public static メソッド
	//----------------------------------------
	/**
	 * シングルトン取得
	 */
	public static synchronized MemoryBitmapCache getInstance(){
		if(mMemoryBitmapCache==null){
			mMemoryBitmapCache = new MemoryBitmapCache();
		}
		return mMemoryBitmapCache;
	}

	public Bitmap getCache(String pathname) {
		// キャッシュから読み出し
		Bitmap bitmap = null;
		SoftReference<Bitmap> resource = mBitmapCache.get(pathname);
		// An unknown path returns before the reference counter is touched.
		if (resource == null) return null;
		bitmap = resource.get();
		_countRef++;
		// A recycled bitmap is still returned; only the hit counter and log skip it.
		if ((bitmap != null) && !bitmap.isRecycled() && DebugConfig.isDebugCache) {
			_countHit++;
			// Hit rate is hits over references, for example 3 hits in 4 references logs 75.0%.
			Log.i(getClass().getSimpleName(), String.format("[Hit Rate %5.1f%%, %3d Items, %.1f MB] %s bitmap memory cache(%s).", _countHit / (float)_countRef * 100.0f, mBitmapCache.size(), getCachedSize() / 1024.0f / 1024.0f, (bitmap == null) ? "Not found" : "Hit", extractFileName(pathname)));
		}
		return bitmap;
	}

	public void addCache(String pathname, Bitmap bitmap) {
		// キャッシュに登録
		mBitmapCache.put(pathname, new SoftReference<Bitmap>(bitmap));
		if (DebugConfig.isDebugCache) {
			_countItems = mBitmapCache.size();
			_totalBytes = getCachedSize();
		}
	}

	private String extractFileName(String string) {
		if (string == null) return string;
		// "/a/b/c.png" gives "c.png"; a string with no separator is returned unchanged.
		int position = string.lastIndexOf(File.separatorChar);
		if (position == -1) return string;
		return string.substring(position + 1);
	}

	private int getCachedSize() {
		int bytes = 0;
		for (Map.Entry<String, SoftReference<Bitmap>> entry : mBitmapCache.entrySet()) {
			SoftReference<Bitmap> resource = entry.getValue();
			if (resource == null) continue;
			Bitmap bitmap = resource.get();
			// 解放済みの参照は数えない
			if (bitmap == null) continue;
			// For example, rows of 400 bytes and a height of 100 count as 40000 bytes.
			bytes += bitmap.getRowBytes() * bitmap.getHeight();
		}
		return bytes;
	}
}
