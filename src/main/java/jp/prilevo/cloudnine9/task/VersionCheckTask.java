/*
 * Sends the device's uuid and its app and data versions as parameters of a GET request to
 * PropertiesConst.VERSION_CHECK_URL, and returns the raw XML response in an HttpAccessResult.
 * Unlike LoadContentsTask, the two-argument constructor shows the spinner by default. Only HTTP
 * access failures are captured into the result; other exceptions go to AppTask's generic handler.
 */
package jp.prilevo.cloudnine9.task;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;

import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.exception.HttpAccessFailedException;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;
import jp.prilevo.cloudnine9.logic.XmlRequestManager;
import jp.prilevo.cloudnine9.task.param.VersionCheckParams;
import jp.prilevo.cloudnine9.task.result.HttpAccessResult;

/**
 * バージョンチェックタスク
 *
 */
public class VersionCheckTask extends AppTask {

    private ProgressDialog dialog = null;
    private boolean isShowIndicator = false;


    public VersionCheckTask(final Context context, IAppCallback callback, boolean isShowIndicator) {
        super(context, callback);
        this.isShowIndicator = isShowIndicator;
    }

    public VersionCheckTask(final Context context, IAppCallback callback) {
        this(context, callback, true);

    }

    @Override
    protected void onPreExecute() {
        // 事前処理
        super.onPreExecute();

        // プログレスの開始
        if (this.isShowIndicator) {
            dialog = new ProgressDialog(this.context);
            dialog.setMessage("処理中です...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // くるくる
            dialog.setCancelable(false); // キャンセルすることはできない
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(AppResult result) {

        // プログレスの終了
        if (this.isShowIndicator && null != dialog) {
            dialog.dismiss();
            dialog = null;
        }

        // 事後処理
        super.onPostExecute(result);
    }


    /**
     * The map keys are the parameter names the request carries. A null value from a getter is
     * stored as null, since HashMap accepts null values.
     */
    private HashMap<String, String> convertRequestParams(VersionCheckParams params) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uuid", params.getUuid());
        param.put("app_version", params.getAppVersion());
        param.put("data_version", params.getDataVersion());
        return param;
    }

    @Override
    AppResult excute(AppParams params) throws Exception {
        // The cast runs before the try, so a params object of the wrong type propagates to AppTask
        // rather than becoming an HttpAccessResult.
        HashMap<String, String> param = convertRequestParams((VersionCheckParams)params);

        // 通信マネージャのインスタンス生成
        XmlRequestManager request = new XmlRequestManager();
        byte[] xml = null;
        boolean isSuccess = false;
        HttpAccessFailedException ex = null;

        // GETリクエスト生成
        try {

            // 通信実行
            xml = request.sendGet(PropertiesConst.VERSION_CHECK_URL, param);

            // 成功
            isSuccess = true;
        } catch (HttpAccessFailedException e) {

            // 失敗
            ex = e;
        }

        // リザルトの生成
        return new HttpAccessResult(isSuccess, xml, ex);
    }

}
