package jp.prilevo.cloudnine9.task.result;

import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.logic.AppResult;

/**
 * HTTPアクセス舞台に渡す結果オブジェクト<br/>
 */
public class HttpAccessResult extends AppResult {

    private byte[] responseData;

    /**
     * コンストラクタ<br/>
     *
     * @param isSuccess    成否
     * @param responseData サーバーからのレスポンスデータ
     * @param cause        失敗要因
     */
    public HttpAccessResult(boolean isSuccess, byte[] responseData, AppRuntimeException cause) {
        // The cause is typed AppRuntimeException here, narrower than the Exception the base
        // constructor accepts.
        super(isSuccess, cause);
        // Stored as given without a copy, so later changes to the caller's array show through
        // getResponseData.
        this.responseData = responseData;
    }

    /**
     * サーバーからのレスポンスデータを取得する<br/>
     *
     * @return レスポンスデータ
     */
    public byte[] getResponseData() {
        return responseData;
    }
}
