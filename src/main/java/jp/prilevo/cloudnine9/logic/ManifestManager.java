/*
 * Applies a manifest found in a source directory to the operation directory. manifestSetup reads
 * and parses the manifest under prefix, then walks its operations in order. Mkdir creates folders,
 * Add and Update copy files from prefix after an optional MD5 check, and Delete removes files.
 * Each target path is first confirmed to resolve inside the operation root, and any failure
 * throws, leaving the operations already applied in place. Operations of other types are skipped.
 */
package jp.prilevo.cloudnine9.logic;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.datacontainer.manifest.Add;
import jp.prilevo.cloudnine9.datacontainer.manifest.Delete;
import jp.prilevo.cloudnine9.datacontainer.manifest.Mkdir;
import jp.prilevo.cloudnine9.datacontainer.manifest.Operation;
import jp.prilevo.cloudnine9.datacontainer.manifest.Update;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.exception.InvalidHashException;
import jp.prilevo.cloudnine9.parser.ManifestParser;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * マニュフェストファイルに従って、/operation/フォルダ配下を操作するクラス群。<br>
 *
 *
 *
 */
public class ManifestManager {
	public void manifestSetup(String prefix) {
		// マニュフェストファイルの読み込み
		byte[] manifest = FileUtil.readFileToByte(prefix + "/" + PropertiesConst.MANIFEST_XML_NAME);
		ManifestParser parser = new ManifestParser(manifest);

		// マニュフェストが示すように/operation/フォルダ配下を操作する。
		// 入っているオペレーションで分岐
		for (Operation operation : parser.loadManifest().operations.operations) {

			if (operation instanceof Mkdir) {
				Mkdir mkdir = (Mkdir) operation;
				// The path is validated before anything touches the disk, so a rejected entry
				// throws with nothing created.
				checkOperationPath(mkdir.text);

				// フォルダ作成
				if (!FileUtil.mkdirs(PropertiesConst.ROOT_OPERATION_DIR_NAME + "/" + mkdir.text)) {
					Log.e(this.getClass().getSimpleName(),
							"フォルダの作成に失敗しました。 path[" + PropertiesConst.ROOT_OPERATION_DIR_NAME + "/" + mkdir.text + "]");
					throw new AppRuntimeException();
				}

				continue;
			}

			if (operation instanceof Add) {
				Add add = (Add) operation;
				checkOperationPath(add.text);
				// 追加ファイルのMD5ハッシュ値チェック
				if (!StringUtil.isNull(add.hash)) {
					// The hash is checked against the source copy under prefix, not the file being
					// replaced; a hash that StringUtil.isNull rejects skips the check.
					if (!checkMD5Hash(prefix, add.text, add.hash)) {
						Log.e(this.getClass().getSimpleName(),
								"[add]["
										+ add.text
										+ "]ファイルのMD5ハッシュ値チェックに失敗しました。");
						throw new InvalidHashException();
					}
				}

				String fromPath = prefix + "/" + add.text;
				// Add passes true and Update passes false as the third copyFile argument; apart
				// from that the two branches are the same.
				String toPath = PropertiesConst.ROOT_OPERATION_DIR_NAME + "/" + add.text;

				// 追加
				FileUtil.copyFile(fromPath, toPath, true);
				// 追加した画像のスケーリング済み画像を削除する
				ViewUtil.removeScaledImage(toPath);

				continue;
			}

			if (operation instanceof Update) {
				Update update = (Update) operation;
				checkOperationPath(update.text);

				// 更新ファイルのMD5ハッシュ値チェック
				if (!StringUtil.isNull(update.hash)) {
					if (!checkMD5Hash(prefix, update.text, update.hash)) {
						Log.e(this.getClass().getSimpleName(),
								"[update]["
										+ update.text
										+ "]ファイルのMD5ハッシュ値チェックに失敗しました。");
						throw new InvalidHashException();
					}
				}

				String fromPath = prefix + "/" + update.text;
				String toPath = PropertiesConst.ROOT_OPERATION_DIR_NAME + "/" + update.text;

				// 更新
				FileUtil.copyFile(fromPath, toPath, false);
				// 更新した画像のスケーリング済み画像を削除する
				ViewUtil.removeScaledImage(toPath);

				continue;
			}

			if (operation instanceof Delete) {
				Delete delete = (Delete) operation;
				checkOperationPath(delete.text);
				// 削除ファイルのMD5ハッシュ値チェック
				if (!StringUtil.isNull(delete.hash)) {
					// Even for Delete, the hash is read from prefix + "/" + delete.text, so the
					// source directory must hold a copy of the file being deleted for the check to
					// pass.
					if (!checkMD5Hash(prefix, delete.text, delete.hash)) {
						Log.e(this.getClass().getSimpleName(),
								"[delete]["
										+ delete.text
										+ "]ファイルのMD5ハッシュ値チェックに失敗しました。");
						throw new InvalidHashException();
					}
				}

				String path = PropertiesConst.ROOT_OPERATION_DIR_NAME + "/" + delete.text;

				// 削除
				FileUtil.delete(path);
				// 削除した画像のスケーリング済み画像を削除する
				ViewUtil.removeScaledImage(path);

				continue;
			}
		}
	}

	/**
	 * Turns the operation root and the target into canonical paths, which resolves ".." and
	 * symbolic links, and accepts the target only if it equals the root or lies beneath it.
	 * Example: with the root "/d/operation", "img/a.png" gives "/d/operation/img/a.png" and
	 * passes, while "../x" gives "/d/x" and throws.
	 */
	private void checkOperationPath(String relativePath) {
		try {
			String base = FileUtil.getFile(PropertiesConst.ROOT_OPERATION_DIR_NAME).getCanonicalPath();
			String target = FileUtil.getFile(PropertiesConst.ROOT_OPERATION_DIR_NAME + "/" + relativePath).getCanonicalPath();
			// Appending File.separator stops a sibling such as "/d/operation2" from passing as a
			// prefix match.
			if (target.equals(base) || target.startsWith(base + File.separator)) {
				return;
			}
		} catch (IOException e) {
			Log.e(this.getClass().getSimpleName(), "パスの解決に失敗しました。 path[" + relativePath + "]", e);
			throw new AppRuntimeException(e);
		}
		Log.e(this.getClass().getSimpleName(), "不正なパスです。 path[" + relativePath + "]");
		throw new AppRuntimeException();
	}

	private boolean checkMD5Hash(String prefix, String filePath, String md5Hash) {
		byte[] file = FileUtil.readFileToByte(prefix + "/" + filePath);
		// Reads the whole source file into memory and lets FileUtil compare its MD5 with the
		// expected string.
		return FileUtil.checkMD5Hash(file, md5Hash);
	}
}
