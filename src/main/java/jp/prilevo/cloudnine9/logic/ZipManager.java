/*
 * Downloads a zip archive from a URL, optionally checks its MD5 hash, saves it under the root zip
 * directory and extracts it there. downloadUnZip sets the order: the root directory is deleted and
 * recreated first, then the archive is saved inside it, then every entry is extracted relative to
 * it. So each call replaces what the previous call left. Failures are thrown as
 * AppRuntimeException, except a hash mismatch, which throws InvalidHashException.
 */
package jp.prilevo.cloudnine9.logic;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.exception.InvalidHashException;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.HttpRequestUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * URLから取得したリソース(zipファイル)を解凍して、利用可能な状態する処理を担うクラス
 *
 * 
 */
public class ZipManager {


	//---------- Constructor ----------

	/**
	 * コンストラクタ
	 */
	public ZipManager(){}


	//---------- パブリックメソッド ----------

	/**
	 * ダウンロードして解凍する。
	 *
	 * @param url ダウンロード対象URL。
	 * @param md5Hash 整合性チェック用のMD5ハッシュ値。指定する必要があれば、非null/非空文字列を指定する。
	 * @return 解凍先のフルパス文字列。
	 */
	public String downloadUnZip(String url, String md5Hash) {

		// Checked before cleanRootDir so a missing URL does not wipe the existing data.
		if(StringUtil.isNull(url)) {
			Log.e(this.getClass().getSimpleName(), "ダウンロード対象のURLが指定されていません。");
			throw new AppRuntimeException();
		}

		//格納ルートディレクトリのクリーニング
		this.cleanRootDir();

		//ダウンロード実行
		String zipFilePath = this.downloadZip(url, md5Hash);

		//解凍実行
		return this.unZip(zipFilePath);
	}


	//---------- プライベートメソッド ----------

	/**
	 * zipファイルのダウンロード保存
	 *
	 * @param url ダウンロード対象URL。
	 * @param md5Hash 整合性チェック用のMD5ハッシュ値。指定する必要があれば、非null/非空文字列を指定する。
	 * @return ダウンロード保存先のフルパス文字列。
	 */
	private String downloadZip(String url, String md5Hash) {

		if(StringUtil.isNull(url)) {
			Log.e(this.getClass().getSimpleName(), "ダウンロード対象のURLが指定されていません。");
			throw new AppRuntimeException();
		}

		// Sent with no query parameters.
		byte[] zipData = HttpRequestUtil.sendGet(url, null);

		// A null or empty body counts as a failed download.
		if(zipData == null || zipData.length == 0) {
			Log.e(this.getClass().getSimpleName(), "zipファイルがダウンロードできませんでした。");
			throw new AppRuntimeException();
		}

		// md5ハッシュ値を比較
		if(!StringUtil.isNull(md5Hash)) {
			// The hash check runs only when a hash is given, and runs on the bytes before anything
			// is written.
			if(!FileUtil.checkMD5Hash(zipData, md5Hash)) {
				Log.e(this.getClass().getSimpleName(),"zipファイルのMD5ハッシュ値チェックに失敗しました。");
				throw new InvalidHashException();
			}
		}

		// The file is named after the URL's last path segment.
		String targetFilePath = this.getTargetZipFilePath(url);

		// ファイルの保存
		BufferedOutputStream outputStream = null;
		try {
			outputStream = new BufferedOutputStream(FileUtil.getFileOutputStream(targetFilePath, false));
			outputStream.write(zipData);
			outputStream.flush();
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "zipファイルの保存に失敗しました。");
			throw new AppRuntimeException(e);
		} finally {
			// ストリームのクローズ
			try {
				// A close failure is only logged, so the path is still returned.
				if(outputStream != null) {outputStream.close();}
			} catch (IOException e) {
				Log.e(this.getClass().getSimpleName(), "zipファイル保存の終了処理に失敗しました。", e);
			}
		}

		return targetFilePath;
	}

	/**
	 * 実際に利用可能な状態にまで解凍処理する。
	 *
	 * @param zipFilePath 解凍対象のzipファイルパス。
	 * @return 解凍先のフルパス文字列。
	 */
	private  String unZip(String zipFilePath) {

		if(StringUtil.isNull(zipFilePath)) {
			Log.e(this.getClass().getSimpleName(), "解凍対象のzipファイルパスが指定されていません。");
			throw new AppRuntimeException();
		}

		// zipファイルの展開
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(FileUtil.getFile(zipFilePath));

			for(Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();

				// Entries are checked one by one as they are reached. A failing entry aborts the
				// extraction, but files from earlier entries stay on disk.
				if(!isInsideRootDir(entry.getName())) {
					Log.e(this.getClass().getSimpleName(), "解凍先がルートディレクトリ外を指しています。 name[" + entry.getName() + "]");
					throw new AppRuntimeException();
				}

				// Entry names are taken relative to the root directory.
				String targetPath = PropertiesConst.ROOT_ZIP_DIR_NAME + "/" + entry.getName();

				// フォルダのチェック＆作成
				if(entry.isDirectory()) {
					// Directory entries only create folders, then move on to the next entry.
					if(!FileUtil.mkdirs(targetPath)) {
						Log.e(this.getClass().getSimpleName(), "フォルダの作成に失敗しました。 path[" + targetPath + "]");
						throw new AppRuntimeException();
					}
					continue;
				}

				// 対象ファイルの解凍
				inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
				outputStream = new BufferedOutputStream(FileUtil.getFileOutputStream(targetPath, false));
				// Copies the entry in 1024-byte chunks until read returns -1.
				byte buf[] = new byte[1024];
				int len;
				while((len = inputStream.read(buf)) != -1){
					outputStream.write(buf, 0, len);
				}
				outputStream.flush();
				// Each entry's pair is closed before the next entry opens its own.
				inputStream.close();
				outputStream.close();
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "zipファイルの解凍に失敗しました。");
			throw new AppRuntimeException(e);
		} finally {
			// ストリームのクローズ
			try {
				if(inputStream != null) {inputStream.close();}
				if(outputStream != null) {outputStream.close();}
				if(zipFile != null) {zipFile.close();}
			} catch (IOException e) {
				Log.e(this.getClass().getSimpleName(), "zipファイル解凍の終了処理に失敗しました。", e);
			}
		}

		// Returns the root directory itself, where the saved zip file also remains.
		return PropertiesConst.ROOT_ZIP_DIR_NAME;
	}

	/**
	 * エントリ名が格納ルートディレクトリ内に収まるかを判定する。
	 *
	 * @param entryName zipエントリ名。
	 * @return ルートディレクトリ内に収まる場合true。
	 */
	private static boolean isInsideRootDir(String entryName) {
		// Walks the entry name split on / or \, keeping a depth count. Empty and "." parts are
		// skipped, ".." lowers the count and any other part raises it. The name fails as soon as
		// the count drops below zero. For example, "a/../b" goes 1, 0, 1 and passes, while
		// "a/../../c" goes 1, 0, -1 and fails. A leading separator only yields an empty part.
		int depth = 0;
		for(String part : entryName.split("[/\\\\]")) {
			if(part.length() == 0 || part.equals(".")) {
				continue;
			}
			if(part.equals("..")) {
				if(--depth < 0) {
					return false;
				}
			} else {
				depth++;
			}
		}
		return true;
	}

	/**
	 * 格納ルートディレクトリのクリーニング
	 */
	private void cleanRootDir() {
		//一旦既存のデータを全て削除
		if(!FileUtil.delete(PropertiesConst.ROOT_ZIP_DIR_NAME)) {
			// A failed delete throws before the directory is recreated.
			Log.e(this.getClass().getSimpleName()
					, "ルートディレクトリの初期化におけるファイル群の削除処理に失敗しました。");
			throw new AppRuntimeException();
		}
		if(!FileUtil.mkdirs(PropertiesConst.ROOT_ZIP_DIR_NAME)) {
			Log.e(this.getClass().getSimpleName()
					, "フォルダの作成に失敗しました。 path[/zip]");
			throw new AppRuntimeException();
		}
	}

	/**
	 * zipファイル保存先のフルパス文字列取得
	 *
	 * @param url ダウンロード先のURL。
	 * @return 保存先のフルパス文字列。
	 */
	private String getTargetZipFilePath(String url) {
		// A URL ending in "/data.zip" gives ROOT/data.zip. Without any slash, lastIndexOf returns
		// -1 and the whole URL becomes the name.
		return PropertiesConst.ROOT_ZIP_DIR_NAME + "/" + url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * ルートディレクトリ名の取得
	 *
	 * @return ルートディレクトリ名。
	 */
	protected String getRootDirName() {
		// The same directory that unZip returns.
		return PropertiesConst.ROOT_ZIP_DIR_NAME;
	}

}
