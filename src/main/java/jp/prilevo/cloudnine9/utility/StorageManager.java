/*
 * Copies two cache files from one data directory to another and confirms the copy by comparing the
 * bytes of the uiid file on both sides. copy renames the source to a ".bk" sibling, reads its uiid
 * with readFile, and copies each target with _copy. It then checks the destination uiid. On a
 * mismatch it rewrites the source uiid with writeFile if it changed, and renames the folder back
 * through restore. checkValid and validData use a separate "valid.dat" marker in a given
 * directory.
 */
package jp.prilevo.cloudnine9.utility;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class StorageManager {

	/**
	 * Returns toDir when every target copied and the destination uiid bytes equal the source ones;
	 * otherwise it returns null after putting the source folder back under its original name.
	 */
	public File copy(File fromDir,File toDir) {
		// fromDir is first renamed to a ".bk"-prefixed sibling in the same parent. If that rename
		// fails, the copy reads from the original directory instead. A failed copy renames it back.
		File original = fromDir;
		File backupDir = new File(fromDir.getParent(), ".bk" + fromDir.getName());
		// ディレクトリのリネーム
		try {
			if(!fromDir.renameTo(backupDir)) {
				Log.e("copy", "データフォルダのリネームに失敗しました。");
			}else
				fromDir = backupDir;
		} catch(Exception e) {
			Log.e("copy", "データフォルダのリネームに中に例外が発生しました。" + e.getMessage());
		}
		
		// The uiid entry doubles as the check file, so it must stay in this list for the
		// comparison after the loop to pass.
		String[] target = new String[] {
				"cache/version/uiid",
				"cache/gcm/gcmRegId"
		};
		// The source uiid is read once, before any copying, and these bytes are the reference for
		// both the destination check and the rollback.
		File fromCheck = new File(fromDir, "cache/version/uiid");
		byte[] fromUiid = readFile(fromCheck);
		if (fromUiid == null || fromUiid.length < 0) {
			Log.e("moveData", fromCheck.getAbsolutePath() + "ファイルが不正です。");
			restore(fromDir, original);
			return null;
		}
		// result stays toDir unless a step breaks the loop. A missing source file, a parent folder
		// that cannot be made or a failed copy sets it to null and skips the remaining targets.
		File result = toDir;
		for (int i=0; i<target.length; i++) {
			File from = new File(fromDir, target[i]);
			if (!from.exists()) {
				Log.e("moveData", "移行元ファイルが見付かりませんでした。:" + from.getAbsolutePath());
				result = null;
				break;
			}
			File to = new File(toDir, target[i]);
			if (!to.getParentFile().isDirectory() && !to.getParentFile().mkdirs()) {
				Log.e("moveData", "移行先フォルダを作れませんでした。");
				result = null;
				break;
			}
			boolean ret = _copy(from, to);
			if (!ret) {
				Log.e("moveData", "ファイルコピーが失敗しました。");
				result = null;
				break;
			}
		}
		File to = new File(toDir, "cache/version/uiid");
		byte[] toUiid = readFile(to);
		File moved = null;
		if (fromUiid == null || fromUiid.length < 0) {
			Log.e("moveData", to.getAbsolutePath() + "ファイルが不正です。");
		} else if (!Arrays.equals(fromUiid, toUiid)) {
			Log.e("moveData", "コピー元とコピー先でファイルの内容が異なります。");
		} else {
			moved = result;
		}
		if (moved == null) {
			// コピー失敗したのでコピー元のUiidの復帰
			File fail = new File(fromDir, "cache/version/uiid");
			byte[] failUiid = readFile(fail);
			// The source uiid is rewritten only when its current bytes differ from those read
			// before copying.
			if (!Arrays.equals(fromUiid, failUiid)) {
				boolean ret = writeFile(fail, fromUiid);
				if (!ret) {
					Log.e("moveData", "idファイルの巻き戻しに失敗した");					
				}
			}
			restore(fromDir, original);
		}
		
		return moved;
	}
	
	/**
	 * Gives the renamed data folder its original name back.
	 */
	private void restore(File fromDir, File original) {
		// This is an identity test: fromDir differs from original only when the earlier rename
		// succeeded, so a folder that was never renamed is left alone.
		if (fromDir != original && !fromDir.renameTo(original)) {
			Log.e("moveData", "データフォルダのリネームの巻き戻しに失敗しました。");
		}
	}

	private byte[] readFile(File file) {
		byte[] data = null;
		final long len = file.length();
		// File.length() gives 0 for a missing file, so a missing or empty file yields null rather
		// than an empty array.
		if (len > 0) {
			data = new byte[(int) len];
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				fis.read(data);
			} catch (Exception e) {
				data = null;
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}					
				}
			}
		}
		return data;
	}

	private boolean writeFile(File file, byte[] data) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data, 0, data.length);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	private boolean _copy(File src, File dest) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		byte[] buf = new byte[1024];
		boolean ret = false;
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);
			int length = 0;
			// Copies in 1024-byte chunks and stops once read returns a non-positive count at end
			// of stream.
			while ((length = fis.read(buf)) > 0) {
				fos.write(buf, 0, length);
			}
			ret = true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(),"ファイルのコピーに失敗しました。" + e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public boolean checkValid(File dir) {
		// validData creates this empty marker, leaving an existing file as it is, and checkValid
		// only tests that it exists.
		File file = new File(dir, "valid.dat");
		return file.exists();
	}
	
	public void validData(File dir) {
		File file = new File(dir, "valid.dat");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
