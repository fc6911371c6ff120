/*
 * Contract for behaviors that do their work in a background task; it adds executeTask and
 * postExecuteTask to IAppCallback.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.logic.AppResult;
import jp.prilevo.cloudnine9.logic.IAppCallback;

public interface IBehaviorTask extends IAppCallback {

    /**
     * バックグラウンドタスクで実行される処理<br/> 
     */
    public void executeTask();

    /**
     * バックグランドタスクの実行直後に実行される処理。<br/>
     * @param result バックグランドタスクからの結果データ
     */
    public void postExecuteTask(AppResult result);
}
