/*
 * In the background, downloads a ZIP by URL and expected hash, unpacks it and sets up the contents
 * from the unpacked directory, while a non-cancelable horizontal progress dialog is shown.
 * Progress is published as 20 before the download, 50 after unpacking and 100 after setup. The
 * param's info value is passed through unchanged into the ManifestTaskResult.
 */
package jp.prilevo.cloudnine9.task;

import android.app.ProgressDialog;
import android.content.Context;

import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.exception.HttpAccessFailedException;
import jp.prilevo.cloudnine9.exception.InvalidHashException;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.logic.ManifestManager;
import jp.prilevo.cloudnine9.logic.ZipManager;
import jp.prilevo.cloudnine9.task.param.ManifestParam;
import jp.prilevo.cloudnine9.task.result.ManifestTaskResult;

/**
 * Manifestタスク
 *
 */
public class ManifestTask extends AppTask {

    ProgressDialog dialog = null;

    public ManifestTask(final Context context, final IAppCallback callback) {

        super(context, callback);

    }

    @Override
    protected void onPreExecute() {
        // 事前処理
        super.onPreExecute();

        // プログレスバーの表示
        dialog = new ProgressDialog(this.context);
        dialog.setMessage("処理中です...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false); // キャンセルすることはできない
        // With a max of 100, the published values act directly as percentages.
        dialog.setMax(100);
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Values from publishProgress in excute arrive here on the UI thread; only the first value
        // is used.
        if (null != values[0]) {
            // プログレスの遷移
            dialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(AppResult result) {

        // プログレスの終了
        dialog.dismiss();
        // The dialog is always created in onPreExecute, so dismiss runs without a null check
        // before the reference is cleared.
        dialog = null;

        // 事後処理
        super.onPostExecute(result);
    }

    @Override
    AppResult excute(AppParams params) throws Exception {

        ManifestParam manifestParams = (ManifestParam)params;

        boolean isSuccess = false;
        // The variable is typed AppRuntimeException so that both caught exception types can be
        // stored in it, which requires them to be subtypes of it.
        AppRuntimeException ex = null;
        publishProgress(20);
        String zipDirPath = null;
        try {
            // ZIPのダウンロードと解凍
            zipDirPath = new ZipManager().downloadUnZip(manifestParams.getUrl(), manifestParams.getHash());
            publishProgress(50);

            // コンテンツのセットアップ
            new ManifestManager().manifestSetup(zipDirPath);

            publishProgress(100);

            isSuccess = true;
        } catch (InvalidHashException e) {
            ex = e;
        } catch (HttpAccessFailedException e) {
            ex = e;
        }

        // 結果の取得
        return new ManifestTaskResult(isSuccess, manifestParams.getInfo(), ex);
    }

}
