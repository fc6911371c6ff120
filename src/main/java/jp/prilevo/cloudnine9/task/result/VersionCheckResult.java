package jp.prilevo.cloudnine9.task.result;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.logic.AppResult;

/**
 * バージョンチェック舞台に渡す結果オブジェクト<br/>
 */
public class VersionCheckResult extends AppResult {

    /**
     * The meaning of url and msg depends on this code; both may be null for codes that set
     * neither.
     */
    private EnumConst.VERSION_CODE code;

    private String url;

    private String msg;

    /**
     * コンストラクタ<br/>
     *
     * @param isSuccess 成否
     * @param code バージョンステータスのコード
     * @param url コード別に設定されるURL(ない場合はnull)
     * @param msg コード別に設定されるメッセージ(ない場合はnull)
     * @param cause 失敗要因(ない場合はnull)
     */
    public VersionCheckResult(boolean isSuccess, EnumConst.VERSION_CODE code, String url, String msg, Exception cause) {
        // All three extra fields are kept exactly as passed, with no check that they match the
        // code.
        super(isSuccess, cause);
        this.code = code;
        this.url = url;
        this.msg = msg;
    }

    /**
     * バージョンステータスのコードを取得する<br/>
     *
     * @return バージョンステータスのコード
     */
    public EnumConst.VERSION_CODE getCode() {
        return code;
    }

    /**
     * コード別のURLを取得する<br/>
     *
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * コード別のメッセージを取得する<br/>
     *
     * @return メッセージ
     */
    public String getMsg() {
        return msg;
    }
}
