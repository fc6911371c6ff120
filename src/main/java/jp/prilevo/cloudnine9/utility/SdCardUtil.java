/*
 * Chooses and creates the app's data directory, which is the external-storage path plus the
 * "jp.prilevo.cloudnine9" folder formatted below. A root already stored in AppApplication wins
 * outright. Otherwise a removable SD mount is found by reading vold.fstab and checking it against
 * /proc/mounts; when StorageManager does not report the external directory as valid, it is handed
 * that mount's directory to copy before the external path is used. The chosen path is stored back
 * in AppApplication, and null means no usable directory.
 */
package jp.prilevo.cloudnine9.utility;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import jp.prilevo.cloudnine9.application.AppApplication;

public class SdCardUtil {

	/**
	 * 使用するストレージパスを取得し、ディレクトリを作成する
	 * @return
	 */
	public final static String getStragePath() {
		String strPath = SdCardUtil.getUsedStragePath();
		// A null path is returned as it is; mkdirs errors are ignored, and the path string is
		// returned unchanged.
		if ( StringUtil.isNotNull(strPath)) {
			try {
				File file = new File(strPath);
				file.mkdirs();
				if (file.exists()) {
					strPath = file.toString();
				}
			} catch (Exception e) {
			}
		}

		return strPath;
	}

	/**
	 * 使用すべきストレージパスを決定する、外部ストレージを使用する場合、データ移行にかかる時間も考慮して
	 * @return
	 */
	private final static String getUsedStragePath() {
		AppApplication application = AppApplication.getInstance();

		String rootStoragePath = application.getStrageRootPath();

		// A stored root skips the whole search, so the fstab scan and the copy run only while no
		// root is stored.
		if (!StringUtil.isNull(rootStoragePath)) {
			return rootStoragePath;
		}

		// 外部のストレージのパスを設定
		String srcPath = formatPath(Environment.getExternalStorageDirectory().getPath());
		File srcFile = new File(srcPath);

		// 内部のストレージのディレクトリのパスを設定
		String destDir = formatPath(getMountSdcardPath());
		if (!StringUtil.isNull(destDir)) {
			File destFile = new File(destDir);

			if (destFile.exists()) {
				StorageManager manager = new StorageManager();

				// The copy is tried only when the external directory is not yet marked valid; a
				// non-null result marks it valid and selects it.
				if (!manager.checkValid(srcFile)) {
					if (manager.copy(destFile, srcFile) != null) {
						manager.validData(srcFile);

						application.setStrageRootPath(srcPath);
						return srcPath;
					}
					else {
						// データのコピーに失敗したために使用は外部ストレージに設定
					}
				}
			}
		}

		// 外部ストレージのパスがある場合
		if (srcFile.exists()) {
			application.setStrageRootPath(srcPath);
			return srcPath;
		}

		// 外部ストレージのパスがない場合
		if (!srcFile.exists() && !srcFile.mkdirs()) {
			srcPath = null;
		}

		application.setStrageRootPath(srcPath);
		return srcPath;
	}

	/**
	 *
	 * @param path
	 * @return
	 */
	private final static String formatPath(String path) {
		// A null or empty path yields null, so a missing mount point stays null instead of
		// becoming a bare folder name.
		if (StringUtil.isNull(path)) {
			return null;
		}

		// Example: "/mnt/sdcard" becomes "/mnt/sdcard/.jp.prilevo.cloudnine9".
		return String.format("%s%s%s%s", path, File.separator, ".", "jp.prilevo.cloudnine9");
	}

	/**
	 *
	 * @return
	 */
	private final static String getMountSdcardPath() {
		List<String> listMountPaths = new ArrayList<String>();
		Scanner fstabScanner = null;
		try {
			File fosFstab = new File("/system/etc/vold.fstab");
			fstabScanner = new Scanner(new FileInputStream(fosFstab));

			while (fstabScanner.hasNextLine()) {
				String line = fstabScanner.nextLine();
				// Only dev_mount and fuse_mount lines name mount points; tabs become spaces so
				// that the split below sees one kind of separator.
				if (!line.startsWith("dev_mount") && !line.startsWith("fuse_mount")) {
					continue;
				}

				String newLine = line.replaceAll("\t", " ");
				String[] element = newLine.split(" +");

				// The third field in the line is taken as the mount point. A run of spaces or tabs
				// separates two fields.
				String mountPath = element[2];
				// Repeated mount points are skipped, and a mount point is kept only if it appears
				// in /proc/mounts.
				if (listMountPaths.contains(mountPath)) {
					continue;
				}
				if (SdCardUtil.isMounting(mountPath)) {
					listMountPaths.add(mountPath);
				}
			}
		} catch (FileNotFoundException e) {
			// Without vold.fstab, no SD mount is reported.
			return null;
		} finally {
			if (fstabScanner != null) {
				fstabScanner.close();
			}
		}

		// api9以上で外部ストレージが取り外し不可の場合は取得対象外にする
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Non-removable primary storage is removed from the list so that it is not mistaken
			// for a separate SD card.
			if (!Environment.isExternalStorageRemovable()) {
				listMountPaths.remove(Environment.getExternalStorageDirectory().getPath());
			}
		}

		// 1番目に見つけたパスを返す
		if (listMountPaths.size() > 0) {
			return listMountPaths.get(0);
		}

		return null;
	}

	/**
	 *
	 * @param path
	 * @return
	 */
	private final static boolean isMounting(String path) {
		boolean isMount = false;
		Scanner scanner = null;
		try {
			File mounts = new File("/proc/mounts");
			scanner = new Scanner(new FileInputStream(mounts));
			while (scanner.hasNextLine()) {
				// This is a substring test, so "/mnt/sdcard" also matches a line that contains
				// "/mnt/sdcard2".
				if (scanner.nextLine().contains(path)) {
					isMount = true;
					break;
				}
			}
		} catch (FileNotFoundException e) {
			// When /proc/mounts is missing, the path counts as not mounted.
			return false;
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
		return isMount;
	}
}
