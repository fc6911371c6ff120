/*
 * Loads a bitmap in the background, either from the local cache for a network image or from the
 * app's assets, and returns it together with its path in a GetImageResult. Exceptions are caught
 * inside excute, so a result is built in every case, carrying whatever path and bitmap were set
 * before the failure.
 */
package jp.prilevo.cloudnine9.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.logic.ImageManager;
import jp.prilevo.cloudnine9.task.param.GetImageParams;
import jp.prilevo.cloudnine9.task.result.GetImageResult;
import jp.prilevo.cloudnine9.utility.FileUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * 画像取得タスク
 *
 */
public class GetImageTask extends AppTask {

    ProgressDialog dialog = null;

    public GetImageTask(final Context context, final IAppCallback callback) {

        super(context, callback);

    }

    @Override
    protected void onPreExecute() {
        // 事前処理
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AppResult result) {
        // 事後処理
        super.onPostExecute(result);
    }

    @Override
    AppResult excute(AppParams params) throws Exception {

        boolean isSuccess = false;
        Exception ex = null;
        Bitmap bitmap = null;
        String cachePath = null;

        try {
            // A params object of another type throws ClassCastException here, which is caught
            // below like any read failure.
            GetImageParams getImageParams = (GetImageParams)params;
            String url = getImageParams.getUrl();
            String asset = getImageParams.getAsset();
            // A URL takes precedence; the asset name is used only when the URL is null.
            if (null != url) {
                // ネットワーク画像の場合URLのハッシュ付きパスを取得
                cachePath = ImageManager.getInstance().getImgPath(url);

                // キャッシュがある場合
                if (StringUtil.isNotNull(cachePath)) {
                    // キャッシュ用Bitmap読み込み
                    bitmap = ViewUtil.readCacheBitmap(cachePath
                            , getImageParams.getWidth(), getImageParams.getHeight());
                }
            } else {
                // アセットの場合、リソースからデータを読み込む
                bitmap = ViewUtil.readAssetBitmap(asset, EnumConst.ASSET_QUALITY.ANDROID);

                // アセットのパスを取得し合成
                cachePath = FileUtil.getAbsoluteAssetsPath(asset, EnumConst.ASSET_QUALITY.ANDROID);
            }

            // Reached only if no step threw. If the asset path lookup fails after the asset bitmap
            // was read, that bitmap is still returned, with isSuccess false.
            isSuccess = true;
        } catch (Exception e) {

            ex = e;
        }

        // 結果の取得
        GetImageResult result = new GetImageResult(isSuccess, ex);
        result.setCachePath(cachePath);
        result.setBitmap(bitmap);

        return result;
    }

}
