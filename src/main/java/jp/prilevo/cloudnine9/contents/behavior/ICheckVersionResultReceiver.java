/*
 * Receives the outcome of a version check: either a result or a failure.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.task.result.VersionCheckResult;

public interface ICheckVersionResultReceiver {

    public void onReceive(VersionCheckResult versionCheckResult);
    public void onFailed();

}
