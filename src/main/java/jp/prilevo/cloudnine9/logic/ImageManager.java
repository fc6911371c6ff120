/*
 * Caches images fetched by URL as files under a fixed relative directory and keeps a map from URL
 * to file name in an ImageMapCache. getImgPath returns the cached file's relative path when a
 * mapping exists and its file is present. Otherwise it drops the stale mapping and downloads the
 * image again through imgCache. cacheCleanup prunes entries whose files are gone or older than the
 * storage life.
 */
package jp.prilevo.cloudnine9.logic;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import jp.prilevo.cloudnine9.cache.ImageMapCache;
import jp.prilevo.cloudnine9.constants.DebugConfig;
import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.exception.HttpAccessFailedException;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.HttpRequestUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * 画像キャッシュを管理するクラス
 *
 */
public class ImageManager {

	/** プロジェクトフォルダに対する相対キャッシュパス */
	private static final String ROOT_DIR_NAME = "/cache/img";

	/** インスタンス */
	public static ImageManager mImageManager;

	/** 画像URL・画像ファイル名を保持するキャッシュ */
	private final ImageMapCache IMAGE_MAP_CACHE = new ImageMapCache();

	/**
	 * コンストラクタ<BR>
	 * シングルトン化
	 */
	private ImageManager() {};

	/**
	 * インスタンス化
	 *
	 * @return
	 */
	public static ImageManager getInstance() {
		if (mImageManager == null) {
			mImageManager = new ImageManager();
		}

		return mImageManager;
	}

	/**
	 * 画像ファイルの存在する相対パスの取得
	 * 画像キャッシュにヒットすれば、画像ファイルを返却する
	 *
	 * @param url
	 * @return
	 */
	public String getImgPath(String url) {

		// A mapping counts as a hit only if its file still exists; otherwise the mapping is
		// removed and the image is fetched again.
		if (IMAGE_MAP_CACHE.containsUrl(url)) {
			// 画像キャッシュ有り

			// 引数のURLに紐づきファイル存在しているかチェック
			StringBuilder sb = new StringBuilder();
			sb.append(ROOT_DIR_NAME);
			sb.append("/");
			sb.append(IMAGE_MAP_CACHE.getFileName(url));

			// ファイル存在してれば相対パスを返却
			if (FileUtil.getFile(sb.toString()).exists()) {

				if (DebugConfig.isDebugCache) {
					Log.d((this.getClass().getSimpleName()), "Image Cache Hit.(" + url + ")");
				}
				return sb.toString();

				// ファイル存在しなければ、キャッシュを削除
			} else {
				// 該当URLをキャッシュ削除
				IMAGE_MAP_CACHE.removeUrl(url);
			}
		}
		// キャッシュ無し or ファイルが存在しなければ、画像取得し相対パスを返却
		if (DebugConfig.isDebugCache) {
			Log.d((this.getClass().getSimpleName()), "Fetch Image.(" + url + ")");
		}
		// Returns null when the download fails, so callers must handle a null path.
		return imgCache(url);
	}

	/**
	 * 画像ファイルをキャッシュする<BR>
	 * 失敗した場合、NULLを返却する。
	 *
	 * @param url
	 * @return
	 */
	private String imgCache(String url) {

		byte[] imageData;

		// URLの画像を取得
		try {
			imageData = HttpRequestUtil.sendGet(url, null);
		} catch (HttpAccessFailedException e) {
			Log.e(this.getClass().getSimpleName(), "画像の取得に失敗しました。");
			return null;
		}

		// ファイル名決定のリトライ上限数
		int RETRY_LIMIT_FINAL = 3;

		// ファイル名を作成
		String fileName = "";

		// A random UUID name is generated again, up to three times, while a file of that name
		// already exists; the mapping is recorded before the data is written.
		for (int i = 0; i < RETRY_LIMIT_FINAL; i++) {
			// 元ファイルの拡張子を取得 (the last path part's, or none; never a dot of the host)
			String ext = url.replaceAll("^.*?(\\.[^./]*|)$", "$1");

			// ファイル名をUUID化
			UUID uuid = UUID.randomUUID();
			fileName = uuid.toString();
			if (ext.length() > 0) {
				fileName += ext;
			}

			// 同名のファイルが存在しないか確認
			if (!FileUtil.getFile(ROOT_DIR_NAME + "/" + fileName).exists()) {
				IMAGE_MAP_CACHE.addMapping(url, fileName);
				break;
			} else {
				// 次のループで、もう一度、UUID作成する
				fileName = "";
			}
		}

		if (StringUtil.isNull(fileName)) {
			Log.e(this.getClass().getSimpleName(), "ファイル名決定の規定リトライ数を超えました。");
			new AppRuntimeException();
		}

		// ファイルにオーバーライトする
		StringBuilder sb = new StringBuilder();
		sb.append(ROOT_DIR_NAME);
		sb.append("/");
		sb.append(fileName);

		FileOutputStream fout = null;

		try {
			// A write failure is thrown as AppRuntimeException, whereas a download failure returns
			// null.
			fout = FileUtil.getFileOutputStream(sb.toString(), false);

			// --- データ書き込み
			fout.write(imageData);

		} catch (IOException e) {
			Log.e(this.getClass().getSimpleName(),
					"画像データの保存に失敗しました。 path[" + ROOT_DIR_NAME + "/" + fileName + "]");
			throw new AppRuntimeException(e);
		} finally {
			// クローズ
			if (fout != null) {
				try {
					// Closing in finally runs on both paths; a close failure is only logged, so a
					// successful write still returns the path.
					fout.close();
				} catch (IOException e) {
					Log.e(this.getClass().getSimpleName(), "画像データのクローズに失敗しました。", e);
				}
			}
		}

		// The result is the relative path, for example "/cache/img/<uuid>.png", in the same form
		// getImgPath returns on a hit.
		return sb.toString();
	}

	/**
	 * 存在しない画像、または更新から7日を過ぎた画像をキャッシュから削除する
	 */
	public synchronized void cacheCleanup() {

		// Synchronized on this instance; entries are dropped through the iterator while the
		// mapping is walked, and an entry whose file is gone is removed without any date check.
		Iterator<Map.Entry<String, String>> it = IMAGE_MAP_CACHE.getUrlMapping().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> mapping = it.next();
			File img = FileUtil.getFile(ROOT_DIR_NAME + "/" + mapping.getValue());

			if (!img.exists()) {
				it.remove();
				continue;
			}

			// ファイルの更新日取得
			Date lastDate = new Date(img.lastModified());
			// Expiry is the last modification time plus PropertiesConst.STORAGE_LIFE calendar
			// days; for example, a file modified at noon on the 1st with a life of 3 days expires
			// once now passes noon on the 4th.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(lastDate);
			// 日を足す
			calendar.add(Calendar.DAY_OF_MONTH, PropertiesConst.STORAGE_LIFE);

			// 現在の日付
			Date now = new Date();
			long timeInmillis = now.getTime();

			// calendar(変更後の日付)とnow(現在の日付)比較
			// now(現在の日付)がcalendar(変更後の日付)「以降」か判定
			if (calendar.getTimeInMillis() < timeInmillis) {
				// 削除
				if (!FileUtil.delete(img)) {
					Log.e(this.getClass().getSimpleName(), "画像データの削除に失敗しました。");
					// A failed delete throws and stops the sweep, so later entries go unchecked
					// and this entry stays mapped.
					throw new AppRuntimeException();
				}
				it.remove();
			}
		}
	}
}
