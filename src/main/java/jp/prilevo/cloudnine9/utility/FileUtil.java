/*
 * Resolves paths against the storage root from SdCardUtil and builds on them to open, read,
 * create, delete and copy files and directories. getFile and getAbsolutePath add the root, and
 * readFileToByte, mkdirs, delete and copyFile resolve through getFile, so those take
 * storage-relative paths even where a parameter is named absolute. Empty paths and I/O failures
 * are logged and raised as AppRuntimeException, while getFileInputStream and getAbsolutePath
 * report a missing file or empty path with null. Helpers also map asset IDs to paths, check MD5
 * digests, build font paths and look up MIME types.
 */
package jp.prilevo.cloudnine9.utility;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import jp.prilevo.cloudnine9.constants.CommonConst;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Asset;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;

/**
 * ファイル・ディレクトリ関係ユーティリティ<br/>
 */
public class FileUtil {

    /**
     * コンストラクタ
     */
    private FileUtil() {
    }

    /**
     * ストレージ内のパスから{@link FileInputStream}オブジェクトを生成する<br/>
     *
     * @param path ストレージ内のファイル/ディレクトリパス
     * @return 生成された{@link FileInputStream}オブジェクト
     */
    public static FileInputStream getFileInputStream(String path) {

        if (StringUtil.isNull(path)) {
            Log.e(FileUtil.class.getSimpleName(), "パスが指定されていません。");
            throw new AppRuntimeException();
        }

        FileInputStream fileInputStream = null;
        File file = getFile(path);
        // A missing file is not an error here: the method returns null, and readFileToByte and
        // copyFile turn that null into an exception.
        if (file.exists()) {
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.e(FileUtil.class.getSimpleName(),
                        "ファイルのオープンに失敗しました。 Path[" + file.getAbsolutePath() + "]");
                throw new AppRuntimeException(e);
            }
        }

        return fileInputStream;
    }

    /**
     * ストレージ内のパスから{@link FileOutputStream}オブジェクトを生成する<br/>
     * ファイルが存在しない場合は新規にファイルを生成する。
     * ディレクトリが存在しない場合は新規にディレクトリも生成される。
     *
     * @param path   ストレージ内のファイル/ディレクトリパス
     * @param append 追記モード
     * @return 生成された{@link FileOutputStream}オブジェクト
     */
    public static FileOutputStream getFileOutputStream(String path, boolean append) {

        if (StringUtil.isNull(path)) {
            Log.e(FileUtil.class.getSimpleName(), "パスが指定されていません。");
            throw new AppRuntimeException();
        }

        File file = getFile(path);
        FileOutputStream fileOutputStream = null;

        // Missing parent directories are created first, because opening a stream under a
        // nonexistent directory fails.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            // With append false an existing file is truncated to zero length on open.
            fileOutputStream = new FileOutputStream(file, append);
        } catch (FileNotFoundException e) {
            Log.e(FileUtil.class.getSimpleName(),
                    "ファイルのオープンに失敗しました。 Path[" + file.getAbsolutePath() + "]");
            throw new AppRuntimeException(e);
        }

        return fileOutputStream;
    }

    /**
     * Fileオブジェクトを生成する<br/>
     * 絶対パス指定用
     *
     * @param absolutePath 絶対パス
     * @return Fileオブジェクト
     */
    public static File getFileByAbsolutePath(String absolutePath) {

        if (StringUtil.isNull(absolutePath)) {
            Log.e(FileUtil.class.getSimpleName(), "パスが指定されていません。");
            throw new AppRuntimeException();
        }

        // Unlike getFile, no storage root is added, so the path is used exactly as given.
        return new File(absolutePath);
    }

    /**
     * Fileオブジェクトを生成する<br/>
     * パスのルートをストレージルートにする
     *
     * @param path パス
     * @return Fileオブジェクト
     */
    public static File getFile(String path) {

        if (StringUtil.isNull(path)) {
            Log.e(FileUtil.class.getSimpleName(), "パスが指定されていません。");
            throw new AppRuntimeException();
        }

        StringBuilder sb = new StringBuilder(SdCardUtil.getStragePath());
        // Adds a separator only when the path lacks one, so a root R with img/a.png or /img/a.png
        // both give R/img/a.png.
        if (!path.startsWith(File.separator)) {
            sb.append(File.separator);
        }
        sb.append(path);

        return new File(sb.toString());
    }

    /**
     * ストレージ内のパスからファイルのデータを読み込む<br/>
     *
     * @param path ストレージ内のファイル/ディレクトリパス
     * @return 読み込んだファイルデータ
     */
    public static byte[] readFileToByte(String path) {

        if (StringUtil.isNull(path)) {
            Log.e(FileUtil.class.getSimpleName(), "パスが指定されていません。");
            throw new AppRuntimeException();
        }

        FileInputStream fis = getFileInputStream(path);
        if (fis == null) {
            Log.e(FileUtil.class.getSimpleName(), "ファイルが存在しません。 Path[" + path + "]");
            throw new AppRuntimeException();
        }
        ByteArrayOutputStream baos = null;
        try {
            // available() is only a sizing hint; the loop below keeps reading until end of stream
            // whatever it returned.
            baos = new ByteArrayOutputStream(fis.available());
            byte[] buf = new byte[CommonConst.FILE_READ_BUFFER_SIZE];
            int len;
            // read returns -1 only at end of stream, so every chunk, including a short final one,
            // is written with its real length.
            while (-1 < (len = fis.read(buf))) {
                baos.write(buf, 0, len);
            }

            baos.flush();
        } catch (IOException e) {
            Log.e(FileUtil.class.getSimpleName(), "ファイルの読み込みに失敗しました。 Path[" + path + "]");
            throw new AppRuntimeException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e(FileUtil.class.getSimpleName(), "ファイルのクローズに失敗しました。", e);
                }
            }
        }

        // The input stream is already closed by the finally block; the buffer is closed only after
        // a successful read.
        try {
            baos.close();
        } catch (IOException e) {
            Log.e(FileUtil.class.getSimpleName(), "ファイルのクローズに失敗しました。");
            throw new AppRuntimeException(e);
        }

        return baos.toByteArray();
    }

    /**
     * ストレージ内にディレクトリを生成する<br/>
     *
     * @param path ストレージ内のディレクトリパス
     * @return result of {@link File#mkdirs()}
     */
    public static boolean mkdirs(String path) {

        if (StringUtil.isNull(path)) {
            Log.e(FileUtil.class.getSimpleName(), "パスが指定されていません。");
            throw new AppRuntimeException();
        }

        File dir = getFile(path);
        // Returns true without creating anything when something already exists at the path.
        if (!dir.exists()) {
            return dir.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * ストレージ内の指定パスのファイル・ディレクトリを削除する<br/>
     *
     * @param path ストレージ内のファイル・ディレクトリパス
     * @return result of {@link File#delete()}
     */
    public static boolean delete(String path) {

        if (StringUtil.isNull(path)) {
            Log.e(FileUtil.class.getSimpleName(), "パスが指定されていません。");
            throw new AppRuntimeException();
        }

        return delete(getFile(path));
    }

    /**
     * 指定ファイルを削除する<br/>
     *
     * @param file 削除対象
     * @return result of {@link File#delete()}
     */
    public static boolean delete(File file) {

        if (file == null) {
            Log.e(FileUtil.class.getSimpleName(), "削除対象が指定されていません。");
            throw new AppRuntimeException();
        }

        // A path that is already gone counts as deleted, so repeated deletes succeed.
        if (!file.exists()) {
            return true;
        }

        boolean result = true;

        if (file.isFile()) {
            result = deleteFile(file);
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Children are deleted depth-first; the first failure stops the loop and the directory
            // itself is kept, so a failed delete can leave a partly emptied tree.
            for (File fChild : files) {
                result = delete(fChild);
                if (!result) {
                    break;
                }
            }

            // The directory is removed only after all its children, since a non-empty directory
            // cannot be deleted.
            if (result) {
                result = deleteFile(file);
            }
        }

        return result;
    }

    /**
     * 指定ファイルを実際に削除する<br/>
     *
     * @param file ファイル
     * @return result of {@link File#delete()}
     */
    public static boolean deleteFile(File file) {

        // 一旦リネームしてから削除する
        File tmpFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        // The file is moved to its own path plus the current millisecond count, so a.txt at 12345
        // becomes a.txt12345, and that copy is deleted; true only if both steps succeed, so a
        // failed rename also reports false.
        boolean r1 = file.renameTo(tmpFile);
        boolean r2 = tmpFile.delete();
        return r1 && r2;
    }

    /**
     * 指定パスのファイルをコピーする<br/>
     *
     * @param fromAbsolutePath コピー元のストレージ内のパス
     * @param toAbsolutePath   コピー先のストレージ内のパス
     * @param failIfExists     trueの場合、同名ファイルが存在したらエラーとする
     */
    @SuppressWarnings("resource")
    public static void copyFile(String fromAbsolutePath, String toAbsolutePath, boolean failIfExists) {

        if (StringUtil.isNull(fromAbsolutePath)) {
            Log.e(FileUtil.class.getSimpleName(), "コピー元が指定されていません。");
            throw new AppRuntimeException();
        }

        if (StringUtil.isNull(toAbsolutePath)) {
            Log.e(FileUtil.class.getSimpleName(), "コピー先が指定されていません。");
            throw new AppRuntimeException();
        }

        // The existence check runs before either file is opened, so with failIfExists an existing
        // destination is never truncated.
        File toFile = getFile(toAbsolutePath);
        if (failIfExists && toFile.exists()) {
            Log.e(FileUtil.class.getSimpleName(), "コピー先にすでに同名ファイルが存在します。");
            throw new AppRuntimeException();
        }

        // A missing source is an error like a failed copy, since getFileInputStream returns null
        // for it.
        FileInputStream fromStream = getFileInputStream(fromAbsolutePath);
        if (fromStream == null) {
            Log.e(FileUtil.class.getSimpleName(), "コピー元が存在しません。 from[" + fromAbsolutePath + "]");
            throw new AppRuntimeException();
        }
        FileChannel fromChannel = fromStream.getChannel();
        FileChannel toChannel = getFileOutputStream(toAbsolutePath, false).getChannel();

        try {
            // Copies from offset 0 for the full source size into a destination that was truncated
            // when opened; transferTo may move less than asked, so it is called until all is done.
            long size = fromChannel.size();
            long position = 0;
            long count;
            // The loop ends when position reaches the source size or a call moves zero bytes.
            while (position < size && (count = fromChannel.transferTo(position, size - position, toChannel)) > 0) {
                position += count;
            }
        } catch (IOException e) {
            Log.e(FileUtil.class.getSimpleName(), "コピーに失敗しました。 from["
                    + fromAbsolutePath + "] to[" + toAbsolutePath + "]");
            throw new AppRuntimeException(e);
        } finally {
            // Closing each channel closes its stream too.
            for (FileChannel channel : new FileChannel[] {fromChannel, toChannel}) {
                try {
                    // Each close is attempted separately, so a failure closing the source still
                    // lets the destination close.
                    channel.close();
                } catch (IOException e) {
                    Log.e(FileUtil.class.getSimpleName(), "ファイルのクローズに失敗しました。", e);
                }
            }
        }
    }

    /**
     * APパスを取得する<br/>
     *
     * @param id      アセットID
     * @param quality アセットの画質
     * @return アセットのパス
     */
    public static String getAbsoluteAssetsPath(String id, EnumConst.ASSET_QUALITY quality) {

        // Stays null when the id is empty, quality is null, no asset matches, or the quality has
        // no case below.
        String assetsPath = null;

        if (StringUtil.isNotNull(id) && quality != null) {
            Asset asset = ViewUtil.findAssetByid(id);
            if (asset != null) {
                // All three listed qualities resolve from retinaPath; the NORMAL case computes a
                // path from asset.path but drops the result.
                switch (quality) {
                    case NORMAL:

                        /* 通常画像が存在していないので原寸サイズを暫定対応で割り当て */
                        ViewUtil.getOperationRelativePath(asset.path);
                        assetsPath = ViewUtil.getOperationRelativePath(asset.retinaPath);

                        break;
                    case RETINA:
                    case ANDROID:

                        assetsPath = ViewUtil.getOperationRelativePath(asset.retinaPath);
                        break;
                }
            }
        }

        // The relative asset path is made absolute under the storage root only when a path was
        // found.
        if (assetsPath != null) {
            assetsPath = getAbsolutePath(assetsPath);
        }
        return assetsPath;
    }


    /**
     * 絶対パスを取得する<br/>
     * ストレージルート＋prefixバスを自動的に付与する<br/>
     *
     * @param path パス
     * @return 絶対パス
     */
    public static String getAbsolutePath(String path) {

        // Returns null for an empty path instead of throwing as getFile does; otherwise joins root
        // and path with the same separator rule.
        if (StringUtil.isNull(path)) {
            return null;
        }

        StringBuilder sb = new StringBuilder(SdCardUtil.getStragePath());
        if (!path.startsWith(File.separator)) {
            sb.append(File.separator);
        }
        sb.append(path);

        return sb.toString();
    }

    /**
     * バイナリをMD5ハッシュと照合する<br/>
     *
     * @param bytes   バイナリ
     * @param hashStr 照合するハッシュ文字列
     * @return ハッシュチェック結果
     */
    public static boolean checkMD5Hash(byte[] bytes, String hashStr) {

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);

            bytes = md5.digest();

            // バイトデータを文字列に変換
            String md5Hash = "";
            // Each digest byte is masked to 0 through 255 and written as two lowercase hex digits,
            // so 0x0a gives 0a and -1 gives ff, for 32 characters in total.
            for (byte b : bytes) {
                int v = b & 0xff;
                if (v < 16) {
                    md5Hash += "0" + Integer.toHexString(v);
                } else {
                    md5Hash += Integer.toHexString(v);
                }
            }

            // The built hex string is compared with the expected one through nullProofEquals.
            return StringUtil.nullProofEquals(hashStr, md5Hash);

        } catch (NoSuchAlgorithmException e) {
            Log.e(FileUtil.class.getSimpleName(), "指定された暗号アルゴリズムが使用できません。 [MD5]");
            throw new AppRuntimeException(e);
        }
    }

    /**
     * フォントファイルのファイルパスを取得<br/>
     *
     * @param filename フォントファイル名
     * @return フォントファイルのパス
     */
    public static String getFontPath(String filename) {
        // The name gets a .ttf suffix under the fonts directory, so abc becomes the fonts
        // directory, a separator and abc.ttf, all under the storage root.
        return FileUtil.getAbsolutePath(String.format("%s%s%s.ttf",
                PropertiesConst.FONTS_DIR_NAME, File.separator, filename));
    }

    /**
     * ファイルからMIMETypeを取得する
     *
     * @param file 「MIMEType」を取得したいファイル
     * @return MIMEType
     */
    public static String getMIMEType(File file) {

        String type = "application/octet-stream"; // Unknown binary file.
        try {
            String name = file.getName();
            int lastDot = name.lastIndexOf('.');
            // A dot at index 0 or at the end yields no extension, so .nomedia and report. fall
            // back to the default type.
            if (0 < lastDot && name.length() > (lastDot + 1)) {
                // The extension is lowercased with a fixed locale so the lookup does not depend on
                // the device language; Photo.JPG looks up jpg.
                String fileExt = name.substring(lastDot + 1).toLowerCase(Locale.US);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
                if (mimeType != null) {
                    type = mimeType;
                }
            }
        } catch (Exception ex) {
        }
        // Any exception during lookup is swallowed, leaving application/octet-stream as the
        // result.
        return type;
    }
}
