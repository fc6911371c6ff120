/*
 * Helpers for the Android view layer: a simple OK dialog, asset images loaded at a target size,
 * tree searches and walks over views and custom components, dash effects, and debug logging of
 * layout values. An asset image goes from an ID lookup in the application context's asset list,
 * through a path under the operation directory, to readScaledBitmap. That method checks a shared
 * in-memory bitmap cache, then a "_scaled[w-h]" file beside the source, then decodes and scales
 * the bytes, may write a shrunk PNG copy, and stores the result in the memory cache. The walk
 * helpers call a processor on each node, parent first, and stop the whole walk when it returns
 * false; the dump and debug methods log only while DebugConfig.isDebugView is set.
 */
package jp.prilevo.cloudnine9.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.prilevo.cloudnine9.cache.AppContextCache;
import jp.prilevo.cloudnine9.cache.MemoryBitmapCache;
import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.CommonConst;
import jp.prilevo.cloudnine9.constants.DebugConfig;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Asset;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;

public class ViewUtil {
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ViewUtil() {
		// Do Nothing.
	}

	public static void showSimpleDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		showSimpleDialog(context, null, message, listener);
	}

	/**
	 * Builds a non-cancelable dialog, so back presses and outside touches do not close it; the
	 * single OK button is the way out and passes the click to listener. The title is left unset
	 * when it is null.
	 */
	public static void showSimpleDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", listener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Resolves the ID to an Asset with findAssetByid and delegates to the Asset overload. A blank
	 * ID or a null quality logs and throws AppRuntimeException, while an unknown ID only logs and
	 * returns null.
	 */
	public static Bitmap readAssetBitmap(String id, EnumConst.ASSET_QUALITY quality) {
		if (StringUtil.isNull(id)) {
			Log.e(ViewUtil.class.getSimpleName(), "IDが指定されていません。");
			throw new AppRuntimeException();
		}

		if (quality == null) {
			Log.e(ViewUtil.class.getSimpleName(), "qualityが指定されていません。");
			throw new AppRuntimeException();
		}

		Asset asset = findAssetByid(id);

		if (asset == null) {
			Log.e(ViewUtil.class.getSimpleName(), "指定されたID[" + id + "]に対応するAsset要素が存在しません。");
			return null;
		} else {
			return readAssetBitmap(asset, quality);
		}
	}

	public static Bitmap readAssetBitmap(Asset asset, EnumConst.ASSET_QUALITY quality) {
		if (asset == null) {
			Log.e(ViewUtil.class.getSimpleName(), "assetが指定されていません。");
			throw new AppRuntimeException();
		}

		if (quality == null) {
			Log.e(ViewUtil.class.getSimpleName(), "qualityが指定されていません。");
			throw new AppRuntimeException();
		}

		TerminalInfoCache terminalInfo = TerminalInfoCache.getInstance();


		// The target size comes from the asset's width and height strings, with unparsable ones
		// becoming 0, passed through the terminal cache's numberRegulator. A 0 result makes
		// readBitmap return null instead of decoding.
		int width = terminalInfo.numberRegulator(StringUtil.tryParseInt(asset.width, 0));
		int height = terminalInfo.numberRegulator(StringUtil.tryParseInt(asset.height, 0));

		// RETINA and ANDROID both read retinaPath; only NORMAL reads path.
		switch (quality) {
		case NORMAL:
			return readBitmap(asset.path, width, height);
		case RETINA:
			return readBitmap(asset.retinaPath, width, height);
		case ANDROID:
			return readBitmap(asset.retinaPath, width, height);
		default:
			return null;
		}

	}

	/**
	 * Unlike readBitmap, this uses the path as given, without the operation-directory prefix. A
	 * zero dimension returns null before the path is checked, so a blank path with a zero size
	 * does not throw.
	 */
	public static Bitmap readCacheBitmap(String path, int width, int height) {
		if (width == 0 || height == 0) {
			return null;
		}

		if (StringUtil.isNull(path)) {
			Log.e(ViewUtil.class.getSimpleName(), "pathが指定されていません。");
			throw new AppRuntimeException();
		}

		return readScaledBitmap(path, width, height);
	}

	private static Bitmap readBitmap(String resId, int width, int height) {
		if (width == 0 || height == 0) {
			return null;
		}

		if (StringUtil.isNull(resId)) {
			Log.e(ViewUtil.class.getSimpleName(), "IDが指定されていません。");
			throw new AppRuntimeException();
		}

		// Prefixes the asset path with the operation root directory before the scaled read.
		String resPath = getOperationRelativePath(resId);

		return readScaledBitmap(resPath, width, height);
	}

	/**
	 * Copies the whole stream into memory in buffer-sized chunks, then decodes it with no
	 * original-size output and no cache file, so the sampling and scaling in getScaledBitmap
	 * always run. The stream is read to its end but not closed here, and the result is not cached
	 * in memory or on disk.
	 */
	public static Bitmap readScaledBitmap(InputStream is, int width, int height) {
		if (width == 0 || height == 0) {
			return null;
		}

		Bitmap src = null;

		ByteArrayOutputStream baos = null;

		try {
			byte[] buffer = new byte[CommonConst.FILE_READ_BUFFER_SIZE];
			// available() only sizes the first buffer; the byte array grows as more data is
			// written.
			baos = new ByteArrayOutputStream(is.available());

			while (true) {
				int read = is.read(buffer);
				if (read <= -1) break;
				baos.write(buffer, 0, read);
			}

			baos.flush();
			src = getScaledBitmap(baos.toByteArray(), width, height, null, false);

			return src;
		} catch (IOException ex) {
			Log.e(FileUtil.class.getSimpleName(), "ファイルの読み込みに失敗しました。");
			throw new AppRuntimeException(ex);
		} finally {
			if (baos != null) {
				try {
					baos.close();
					baos = null;
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Looks in three places in order: the memory cache keyed by the scaled path, then a scaled
	 * file beside the source, then the source itself. For example, source /x/img.png at 300x300
	 * uses /x/_scaled[300-300]img.png as both key and file. Whichever bytes are read, the decoded
	 * bitmap is stored in the memory cache under that key before it is returned.
	 */
	private static Bitmap readScaledBitmap(String resPath, int width, int height) {
		File file = FileUtil.getFile(resPath);

		String scaledPath = getScaledImagePath(file.getAbsolutePath(), width, height);
		File scaledFile = new File(scaledPath);

		Bitmap cache = MemoryBitmapCache.getInstance().getCache(scaledPath);
		if (cache != null) return cache;

		byte[] assetByte = null;
		if (scaledFile.exists()) {
			// FileUtil.readFileToByte is given a path relative to storage, so the storage path is
			// stripped from the absolute path.
			String scaledRelativePath = scaledFile.getAbsolutePath().replaceAll(SdCardUtil.getStragePath(), "");
			assetByte = FileUtil.readFileToByte(scaledRelativePath);
		} else {
			assetByte = FileUtil.readFileToByte(resPath);
		}

		Rect originalSize = new Rect();

		// A true flag tells getScaledBitmap the bytes are already scaled, so it decodes them as
		// they are and leaves originalSize empty.
		Bitmap scaledBitmap = getScaledBitmap(assetByte, width, height, originalSize, scaledFile.exists());

		boolean isEntryCache = true;

		// pngの縮小画像キャッシュを生成するかどうかの判定
		// ●キャッシュが存在しない場合
		//     → 生成する
		// ●キャッシュが存在する場合
		//    → 生成1週間以内のファイルについては再作成しない。
		if (scaledFile.exists()) {
			// A cache file modified within the last 7 days is kept. For example, a file modified
			// on day 10 has a limit of day 17, so a read on day 15 sets isEntryCache to false.
			Date date = new Date(scaledFile.lastModified());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			cal.add(Calendar.DATE, 7);

			Date current = new Date();
			// 現在日付よりも作成日付から1週間後のほうが遅い＝作成後1週間以内なので既存のファイルをそのまま使う
			if (cal.getTimeInMillis() >= current.getTime()) {
				isEntryCache = false;
			}
		}

		if (isEntryCache) {
			// Reached when no scaled file exists or it is more than a week old;
			// writeScaledImageCache decides whether a file is actually written.
			writeScaledImageCache(file.getAbsolutePath(), scaledBitmap, width, height, originalSize);
		}

		MemoryBitmapCache.getInstance().addCache(scaledPath, scaledBitmap);

		return scaledBitmap;
	}

	/**
	 * Writes scaledBitmap as a PNG at the scaled path only when the target area is smaller than
	 * the original area and no such file exists yet. Failures are logged, not thrown, and the
	 * bitmap is returned either way. For example, a 1000x800 original at 300x300 gives 90000 /
	 * 800000 = 0.1125, so a file is written and the log reports 11.3% shrinked.
	 */
	private static Bitmap writeScaledImageCache(String resPath, Bitmap scaledBitmap, int width, int height, Rect originalSize) {
		// When originalSize was left empty because the bytes came from an existing cache file, the
		// divisor is 0 and the float result is infinite, which takes the early return below.
		float sizeOfReductionRate = (float)(width * height) /  (originalSize.width() * originalSize.height());

		// 総倍率が100%の場合は処理しない
		// サイズ的に縮小される場合のみ出力
		if (sizeOfReductionRate >= 1.0f) {
			return scaledBitmap;
		}

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			String scaledImagePath = getScaledImagePath(resPath, width, height);
			File scaledFile = new File(scaledImagePath);

			if (!scaledFile.exists()) {
				fos = new FileOutputStream(scaledFile);
				bos = new BufferedOutputStream(fos);

				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				Log.d(ViewUtil.class.getSimpleName(), String.format("Create Scaled Image. %5.1f%% shrinked. (%s)", (sizeOfReductionRate * 100.0f), scaledFile.toString()));
			}
		} catch (Exception ex) {
			Log.e(ViewUtil.class.getSimpleName(), "スケール済み画像保存中に例外を捕捉", ex);
		} finally {
			// The buffered stream is closed first so its buffered bytes are flushed into the file
			// stream before that one is closed.
			if (bos != null) {
				try {
					bos.close();
					bos = null;
				} catch (IOException ex) {
					Log.e(ViewUtil.class.getSimpleName(), "スケール済み画像保存中に例外を捕捉", ex);
				}
			}

			if (fos != null) {
				try {
					fos.close();
					fos = null;
				} catch (IOException ex) {
					Log.e(ViewUtil.class.getSimpleName(), "スケール済み画像保存中に例外を捕捉", ex);
				}
			}
		}

		return scaledBitmap;
	}

	/**
	 * Inserts "_scaled[width-height]" before the file name: "/a/b/img.png" with 100 and 50 becomes
	 * "/a/b/_scaled[100-50]img.png". A path with no "/" gets the prefix at its start.
	 */
	private static String getScaledImagePath(String path, int width, int height) {
		int index = path.lastIndexOf("/") + 1;

		StringBuilder sb = new StringBuilder();
		sb.append(path.substring(0, index));
		sb.append("_scaled[").append(width).append("-").append(height).append("]");
		sb.append(path.substring(index));

		return sb.toString();
	}

	/**
	 * Deletes every file in the asset's directory whose name starts with "_scaled[", for any size
	 * and any source image in that directory, not only this asset's copies. Failed deletions are
	 * ignored.
	 */
	public static void removeScaledImage(String assetPath) {
		if (assetPath == null) return;

		File assetFile = FileUtil.getFile(assetPath);
		if (assetFile == null) return;

		File parent = assetFile.getParentFile();
		File[] scaledFiles = parent.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("_scaled[");
			}
		});
		// ディレクトリが存在しない場合はnullが返る
		if (scaledFiles == null) return;

		for (File file : scaledFiles) {
			try {
				file.delete();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Without a cache file, this first decodes only the bounds, records them in originalSize, and
	 * sets inSampleSize to the whole-number part of the smaller shrink ratio, at least 1. The full
	 * decode is then scaled so the image covers the target on both sides. For example, 1000x800 to
	 * 300x300 gives ratios 3.33 and 2.67, so a sample size of 2 and a 500x400 decode; the larger
	 * of 0.6 and 0.75 then scales it to 375x300.
	 */
	private static Bitmap getScaledBitmap(byte[] assetByte, int width, int height, Rect originalSize,  boolean cacheFileExists) {
		BitmapFactory.Options op = createBitmapOptions();

		if (!cacheFileExists) {
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(assetByte, 0, assetByte.length, op);

			float wrate_float = (float)op.outWidth / width;
			float hrate_float = (float)op.outHeight / height;
			float rate_float = Math.max(Math.min(wrate_float, hrate_float), 1.0f);
			int rate = (int)Math.floor(rate_float);

			if (originalSize != null) {
				originalSize.set(0, 0, op.outWidth, op.outHeight);
			}

			if (rate > 1) {
				op.inSampleSize = rate;
			}
		}

		op.inJustDecodeBounds = false;

		Bitmap b = BitmapFactory.decodeByteArray(assetByte, 0, assetByte.length, op);

		// Cached bytes were already scaled when they were written, so they are returned without
		// further scaling.
		if (cacheFileExists) {
			return b;
		}

		if (b != null) {
			float wrate_float = (float)width / b.getWidth();
			float hrate_float = (float)height / b.getHeight();
			// The larger ratio keeps both sides at or above the target, with 0.01 as the floor; a
			// ratio of exactly 1 skips the copy.
			float rate_float = Math.max(Math.max(wrate_float, hrate_float), 0.01f);

			if (rate_float != 1.0f) {
				Matrix matrix = new Matrix();
				matrix.postScale(rate_float, rate_float);
				Bitmap temp = b;
				b = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
				// The intermediate decode is recycled once the scaled copy exists, so only the
				// returned bitmap stays alive.
				temp.recycle();
				temp = null;
			}
		}
		return b;
	}

	/**
	 * Decode options shared by this class; only inPurgeable is set.
	 */
	public static BitmapFactory.Options createBitmapOptions() {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPurgeable = true;
		return op;
	}

	/**
	 * Joins the operation root directory name and path, adding a separator unless path already
	 * starts with one. Null is treated as empty, which gives the root name followed by a
	 * separator.
	 */
	public static String getOperationRelativePath(String path) {
		if (path == null) {
			path = "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(PropertiesConst.ROOT_OPERATION_DIR_NAME);
		if (!path.startsWith(File.separator)) {
			sb.append(File.separator);
		}
		sb.append(path);

		return sb.toString();
	}

	/**
	 * Equal on and off lengths draw dots: with dotSize 3 the line draws 3, then skips 3.
	 */
	public static DashPathEffect createDottedEffect(float dotSize) {
		return new DashPathEffect(new float[] { dotSize, dotSize }, 0);
	}

	/**
	 * Dashes are twice as long as the gap: with dotSize 3 the line draws 6, then skips 3.
	 */
	public static DashPathEffect createDashedEffect(float dotSize) {
		return new DashPathEffect(new float[] { dotSize * 2, dotSize }, 0);
	}


	/**
	 * Scans the application context's asset list in order and returns the first asset with an
	 * equal ID, or null when none matches. A blank ID logs and throws.
	 */
	public static Asset findAssetByid(String id) {
		if (StringUtil.isNull(id)) {
			Log.e(ViewUtil.class.getSimpleName(), "IDが指定されていません。");
			throw new AppRuntimeException();
		}
		List<Asset> assets = AppContextCache.getInstance().getContext().assets.assets;
		for (Asset temp : assets) {
			if (StringUtil.nullProofEquals(id, temp.id)) {
				return temp;
			}
		}
		return null;
	}

	/**
	 * Searches from the root of v's hierarchy, so the match may be anywhere in the same tree, not
	 * only under v. A null view or a blank tag gives null.
	 */
	public static View getTargetView(View v, String animationTag) {
		if (v == null || StringUtil.isNull(animationTag)) {
			return null;
		}

		return findViewByTagName(v.getRootView(), animationTag);
	}

	public static View getTargetView(View v, int id) {
		if (v == null) {
			return null;
		}

		return ViewUtil.findViewById(v.getRootView(), id);
	}

	/**
	 * Tries the framework tag lookup from v first, then repeats the search on each child in order
	 * and returns the first hit, or null when nothing matches.
	 */
	public static View findViewByTagName(View v, String name) {
		if (v == null || StringUtil.isNull(name)) {
			return null;
		}

		View ret = v.findViewWithTag(name);
		if (ret != null) {
			return ret;
		}

		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = vg.getChildAt(i);
				ret = ViewUtil.findViewByTagName(child, name);
				if (ret != null) return ret;
			}
		}
		return ret;
	}

	/**
	 * The same search as findViewByTagName, but by view ID.
	 */
	public static View findViewById(View v, int id) {
		if (v == null) {
			return null;
		}

		View ret = v.findViewById(id);
		if (ret != null) {
			return ret;
		}

		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = vg.getChildAt(i);
				ret = ViewUtil.findViewById(child, id);
				if (ret != null) return ret;
			}
		}
		return ret;
	}

	/**
	 * 指定したViewの親ViewがViewであれば、再描画を行う
	 * @param v
	 */
	public static void invalidateParent(View v) {
		if (v == null) {
			return;
		}

		ViewParent parent = v.getParent();
		if (parent == null || !(parent instanceof View)) {
			return;
		}

		((View)parent).invalidate();
	}

	/**
	 * View階層をログ出力する
	 * @param root
	 */
	public static void dumpViewTree(View root) {
		// Logs nothing unless view debugging is on, which is also when viewProcess gives each
		// child a context one level deeper for ctx.depth.
		if (!DebugConfig.isDebugView) return;

		Log.d(ViewUtil.class.getSimpleName(), "【▼ViewTree】----------------------------------------------------------------------");

		viewProcess(root, new IViewProcessor<View>() {
			@Override
			public boolean process(View parentComponent, RecursiveContext ctx) {
				dumpViewInfo(parentComponent, ctx.depth);
				return true;
			}
		});

		Log.d(ViewUtil.class.getSimpleName(), "【▲ViewTree】----------------------------------------------------------------------");
	}

	/**
	 * Also walks through send-backed components and logs each one cast to View, so every
	 * ICustomView reached here must also be a View.
	 */
	public static void dumpComponentTree(ICustomView root) {
		if (!DebugConfig.isDebugView) return;

		Log.d(ViewUtil.class.getSimpleName(), "【▼ComponentTree】----------------------------------------------------------------------");

		componentProcessThoughtSendBack(root, new IViewProcessor<ICustomView>() {
			@Override
			public boolean process(ICustomView component, RecursiveContext ctx) {
				dumpViewInfo((View)component, ctx.depth);
				return true;
			}
		});

		Log.d(ViewUtil.class.getSimpleName(), "【▲ComponentTree】----------------------------------------------------------------------");
	}

	/**
	 * Logs one line per view, indented by (depth - 1) * 2 spaces: depth 1 has no indent, depth 3
	 * has four spaces, and depth 0 makes padding throw. rx and ry are filled only for
	 * RelativeLayout params, w and h only when params exist, and offset stays empty.
	 */
	private static void dumpViewInfo(View v, int depth) {
		String RelativeX = "";
		String RelativeY = "";
		String actualWidth = "";
		String actualHeight = "";
		String offset = "";
		String isSendBack = "";

		if (v.getLayoutParams() != null && v.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeX = String.valueOf(((RelativeLayout.LayoutParams)v.getLayoutParams()).leftMargin);
			RelativeY = String.valueOf(((RelativeLayout.LayoutParams)v.getLayoutParams()).topMargin);
		}

		if (v.getLayoutParams() != null) {
			actualWidth = getHumanReadableLength(v.getLayoutParams().width);
			actualHeight = getHumanReadableLength(v.getLayoutParams().height);
		}


		if (v instanceof ICustomView) {
			if (((ICustomView)v).getBaseInfo().getSendBack().bool) {
				isSendBack = "▲SendBacked ";
			}
		}


		Log.d(ViewUtil.class.getSimpleName(), String.format("%s%s[%sid=%d tag=%s, rx=%s, ry=%s, w=%s, h=%s]"
				, padding((depth - 1) * 2, ' '), v.getClass().getSimpleName(), offset + isSendBack, v.getId(), v.getTag()
				, RelativeX, RelativeY, actualWidth, actualHeight));
	}

	/**
	 * Maps the layout size constants to short labels; any other value is printed as a number.
	 */
	private static String getHumanReadableLength(int len) {
		switch (len) {
		case ViewGroup.LayoutParams.WRAP_CONTENT:
			return "WC";
		case ViewGroup.LayoutParams.MATCH_PARENT: // ViewGroup.LayoutParams.FILL_PARENTと同値
			return "MP";
		default:
			return String.valueOf(len);
		}
	}

	/**
	 * Builds a string of repeat copies of c; zero gives an empty string and a negative count
	 * throws.
	 */
	private static String padding(int repeat, char c){
        if(repeat<0){
            throw new IndexOutOfBoundsException("Cannot pad a negative amount: "+repeat);
        }

        final char[] buf=new char[repeat];
        for(int i=0;i<buf.length;i++){
            buf[i]=c;
        }
        return new String(buf);
    }

	/**
	 * ViewをProcessorに検索させる
	 * @param root
	 * @param processor
	 */
	public static void viewProcess(View root, IViewProcessor<View> processor) {
		viewProcess(root, RecursiveContext.getInstance(), processor);
	}

	/**
	 * Walks parent first: the processor sees a view before its children, and false from any call
	 * ends the whole walk because each level returns false at once. Children get a cloned context
	 * with depth one higher only while view debugging is on; otherwise they receive null.
	 */
	private static boolean viewProcess(View parent, RecursiveContext ctx, IViewProcessor<View> processor) {
		if (!processor.process(parent, ctx)) {
			return false;
		}

		if (parent instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)parent;
			int childCount = vg.getChildCount();

			RecursiveContext nextCtx = null;

			if (DebugConfig.isDebugView) {
				nextCtx = ctx.clone();
				nextCtx.depth++;
			}

			for (int i = 0; i < childCount; i++) {
				if (!viewProcess(vg.getChildAt(i), nextCtx, processor)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 親Componentから順番に各Componentに対しdo処理を実行する。
	 * 処理中問題が発生した場合、再帰処理をループを抜け、処理中断する。
	 *
	 *
	 * @param component
	 * @param processor
	 */
	public static void componentProcess(ICustomView component, IViewProcessor<ICustomView> processor) {
		componentProcess(component, RecursiveContext.getInstance(), processor);
	}

	/**
	 * The same parent-first, stop-on-false walk over components. Null and disposed components are
	 * skipped with true, so their siblings are still visited but their own children are not, and a
	 * null child list ends that branch.
	 */
	private static boolean componentProcess(ICustomView parentComponent, RecursiveContext ctx, IViewProcessor<ICustomView> processor) {
		// nullチェック
		if (parentComponent == null) return true;
		if (parentComponent.isDisposed()) return true;

		// 引き数をもとに処理を実行
		if (!processor.process(parentComponent, ctx)) {
			// 戻り値がfalseの場合は処理が継続することができない（non-verbose方式）ためここで処理終了する。
			return false;
		}

		RecursiveContext nextCtx = null;

		if (DebugConfig.isDebugView) {
			nextCtx = ctx.clone();
			nextCtx.depth++;
		}

		List<ICustomView> children = parentComponent.getChildren();

		if (children == null) return true;

		for (int i = 0; i < children.size(); i++) {
			if (!componentProcess(children.get(i), nextCtx, processor)) {
				// 戻り値がfalseの場合は処理が継続することができない（non-verbose方式）ためここで処理終了する。
				return false;
			}
		}
		return true;
	}

	/**
	 * 親Componentから順番に各Componentに対しdo処理を実行する。
	 * 処理中問題が発生した場合、再帰処理をループを抜け、処理中断する。
	 * Componentの探索はSendBackしたComponentまで行う。
	 *
	 *
	 * @param component
	 * @param processor
	 */
	public static void componentProcessThoughtSendBack(ICustomView component, IViewProcessor<ICustomView> processor) {
		componentProcessThoughtSendBack(component, RecursiveContext.getInstance(), processor);
	}

	/**
	 * The same walk as componentProcess but without the null, disposed and null-children checks,
	 * so disposed components and their children are processed too.
	 */
	private static boolean componentProcessThoughtSendBack(ICustomView parentComponent, RecursiveContext ctx, IViewProcessor<ICustomView> processor) {
		// 引き数をもとに処理を実行
		if (!processor.process(parentComponent, ctx)) {
			// 戻り値がfalseの場合は処理が継続することができない（non-verbose方式）ためここで処理終了する。
			return false;
		}

		RecursiveContext nextCtx = null;

		if (DebugConfig.isDebugView) {
			nextCtx = ctx.clone();
			nextCtx.depth++;
		}

		List<ICustomView> children = parentComponent.getChildren();

		for (int i = 0; i < children.size(); i++) {
			if (!componentProcessThoughtSendBack(children.get(i), nextCtx, processor)) {
				// 戻り値がfalseの場合は処理が継続することができない（non-verbose方式）ためここで処理終了する。
				return false;
			}
		}
		return true;
	}

	/**
	 * Debug-only log of the parent and child IDs with the edges of the rectangle given to the
	 * child.
	 */
	public static void debugMeasureChild(ICustomView parent, ICustomView child, Rect cRect) {
		if (!DebugConfig.isDebugView) return;

		Log.d("onMeasureChildren", String.format("%s:id=\"%s\" => %s:id=\"%s\"[L=%s, T=%s, R=%s, B=%s]"
			, parent.getClass().getSimpleName(), parent.getBaseInfo().getId()
			, child.getClass().getSimpleName(), child.getBaseInfo().getId()
			, cRect.left, cRect.top, cRect.right, cRect.bottom));
	}

	/**
	 * Splits each MeasureSpec into mode and size, then logs the modes by name beside the sizes and
	 * the measured result. A mode other than the three constants is logged as UnKnown.
	 */
	public static void debugMeasure(ICustomView component, int widthMeasureSpec, int heightMeasureSpec, int measuredWidth, int measuredHeight) {
		if (!DebugConfig.isDebugView) return;

		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
	    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
	    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
	    int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

	    String widthModeStr = "UnKnown";
	    String heightModeStr = "UnKnown";

	    if (widthMode == View.MeasureSpec.EXACTLY) {
	    	widthModeStr = "EXACTLY";
	    } else if (widthMode == View.MeasureSpec.AT_MOST) {
	    	widthModeStr = "AT_MOST";
	    } else if (widthMode == View.MeasureSpec.UNSPECIFIED) {
	    	widthModeStr = "UNSPECIFIED";
	    }

	    if (heightMode == View.MeasureSpec.EXACTLY) {
	    	heightModeStr = "EXACTLY";
	    } else if (heightMode == View.MeasureSpec.AT_MOST) {
	    	heightModeStr = "AT_MOST";
	    } else if (heightMode == View.MeasureSpec.UNSPECIFIED) {
	    	heightModeStr = "UNSPECIFIED";
	    }

		Log.d("onMeasure", String.format("%s:id=\"%s\"[WS=%s, HS=%s, SW=%s, SH=%s, RW=%s, RH=%s]"
			, component.getClass().getSimpleName(), component.getBaseInfo().getId()
			, widthModeStr, heightModeStr
			, widthSize, heightSize
			, measuredWidth, measuredHeight));
	}

	/**
	 * Debug-only log of a component's layout call with its changed flag and edges.
	 */
	public static void debugLayout(ICustomView component, boolean changed, int left, int top, int right, int bottom) {
		if (!DebugConfig.isDebugView) return;

		Log.d("onLayout", String.format("%s:id=\"%s\"[Changed=%s, LEFT=%s, TOP=%s, RIGHT=%s, BOTTOM=%s]"
				, component.getClass().getSimpleName(), component.getBaseInfo().getId()
				, changed
				, left, top, right, bottom));
	}

	/**
	 * Returns a filtered copy scaled uniformly by scale; the source is not recycled here.
	 */
	public static Bitmap scaleBitmap(Bitmap source, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * True when menuId is non-blank and TAB_STYLE_SIDE.indexOf finds it.
	 */
	public static boolean isSlideMenu(String menuId) {
		return StringUtil.isNotNull(menuId) && PropertiesConst.TAB_STYLE_SIDE.indexOf(menuId) > -1;
	}
}
