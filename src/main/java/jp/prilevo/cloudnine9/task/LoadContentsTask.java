/*
 * Fetches raw XML bytes from a URL with a GET request in the background and returns the bytes, the
 * URL and any HTTP failure in a LoadContentsResult. It can optionally show a non-cancelable
 * spinner while the request runs. The spinner is created in onPreExecute and dismissed in
 * onPostExecute before the callback fires.
 */
package jp.prilevo.cloudnine9.task;

import android.app.ProgressDialog;
import android.content.Context;

import jp.prilevo.cloudnine9.exception.HttpAccessFailedException;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.logic.XmlRequestManager;
import jp.prilevo.cloudnine9.task.param.LoadContentsParams;
import jp.prilevo.cloudnine9.task.result.LoadContentsResult;

/**
 * コンテンツロードタスク
 *
 */
public class LoadContentsTask extends AppTask {

    boolean isShowProgress = true;
    ProgressDialog dialog = null;

    public LoadContentsTask(final Context context, final IAppCallback callback
            , final boolean isShowProgress) {

        super(context, callback);
        this.isShowProgress = isShowProgress;

    }

    public LoadContentsTask(final Context context, final IAppCallback callback) {
        // With this constructor no progress dialog is shown.
        this(context, callback, false);
    }

    @Override
    protected void onPreExecute() {
        // 事前処理
        super.onPreExecute();

        // プログレスの表示
        if (this.isShowProgress) {
            this.dialog = new ProgressDialog(this.context);
            this.dialog.setMessage("処理中です...");
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // くるくる
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
    }

    @Override
    protected void onPostExecute(AppResult result) {

        // プログレスの終了
        if (this.isShowProgress) {
            // dialog is non-null here because onPreExecute created it under the same flag.
            this.dialog.dismiss();
            this.dialog = null;
        }

        // 事後処理
        super.onPostExecute(result);
    }

    @Override
    AppResult excute(AppParams params) throws Exception {

        // 通信用マネージャの取得
        XmlRequestManager req = new XmlRequestManager();
        boolean isSuccess = false;
        byte[] xmldata = null;
        HttpAccessFailedException ex = null;
        // The URL is read outside the try, so a params object of the wrong type is not caught
        // here; the exception reaches AppTask's generic handler.
        String url = ((LoadContentsParams)params).getUrl();
        try {

            // GETリクエスト発行
            xmldata = req.sendGet(url, null);
            isSuccess = true;
        } catch (HttpAccessFailedException e) {
            ex = e;
        }

        // 結果の取得
        return new LoadContentsResult(isSuccess, xmldata, url, ex);
    }

}
