/*
 * Runs an IBehaviorTask's executeTask in the background and then hands the result back to it. The
 * same behavior object is also the callback given to AppTask, so it receives both postExecuteTask
 * and the success or failure callback.
 */
package jp.prilevo.cloudnine9.task;

import android.app.ProgressDialog;
import android.content.Context;

import jp.prilevo.cloudnine9.contents.behavior.IBehaviorTask;
import jp.prilevo.cloudnine9.logic.AppParams;
import jp.prilevo.cloudnine9.logic.AppResult;

/**
 * ふるまいタスククラス
 *
 */
public class BehaviorTask extends AppTask {

    // プログレス
    ProgressDialog dialog = null;
    // ふるまいインターフェース
    IBehaviorTask behavior = null;

    /**
     * コンストラクタ
     * @param context
     * @param behavior
     */
    public BehaviorTask(final Context context, final IBehaviorTask behavior) {

        super(context, behavior);
        this.behavior = behavior;

    }


    /*
     *  (非 Javadoc)
     * @see jp.prilevo.cloudnine9.task.AppTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }


    /*
     *  (非 Javadoc)
     * @see jp.prilevo.cloudnine9.task.AppTask#onPostExecute(jp.prilevo.cloudnine9.logic.AppResult)
     */
    @Override
    protected void onPostExecute(AppResult result) {
        // postExecuteTask runs before the base class dispatches to successCallback or
        // failureCallback.
        this.behavior.postExecuteTask(result);
        super.onPostExecute(result);

    }

    /*
     *  (非 Javadoc)
     * @see jp.prilevo.cloudnine9.task.AppTask#excute(jp.prilevo.cloudnine9.logic.AppParams)
     */
    @Override
    AppResult excute(final AppParams params) {
        // A normal return always yields success with no throwable. If executeTask throws,
        // AppTask.doInBackground turns that into a failed result instead.
        this.behavior.executeTask();
        return new AppResult(true, null);
    }

}
