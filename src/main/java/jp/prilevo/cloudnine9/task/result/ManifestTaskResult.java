/*
 * Carries the outcome of fetching manifest version information: the success flag and cause go to
 * AppResult, and the VersionInfo is kept for the caller.
 */
package jp.prilevo.cloudnine9.task.result;

import jp.prilevo.cloudnine9.datacontainer.versioninfo.VersionInfo;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.logic.AppResult;

/**
 * マニフェスト情報取得舞台に渡す結果オブジェクト<br/>
 */
public class ManifestTaskResult extends AppResult {

    private VersionInfo info;

    /**
     * コンストラクタ<br/>
     *
     * @param isSuccess 成否
     * @param info バージョン情報オブジェクト
     * @param cause 失敗要因
     */
    public ManifestTaskResult(boolean isSuccess, VersionInfo info, AppRuntimeException cause) {
        super(isSuccess, cause);
        // No check is made here, so the stored info may be null or partial on a failed result.
        this.info = info;
    }

    /**
     * バージョン情報オブジェクトを取得する<br/>
     *
     * @return バージョン情報オブジェクト
     */
    public VersionInfo getInfo() {
        return info;
    }
}
