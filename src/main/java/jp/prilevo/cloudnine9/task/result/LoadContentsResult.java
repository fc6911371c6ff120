package jp.prilevo.cloudnine9.task.result;

import jp.prilevo.cloudnine9.logic.AppResult;

/**
 * 入力オブジェクトデータ読み込み舞台に渡す結果オブジェクト
 */
public class LoadContentsResult extends AppResult {

    private byte[] _xmlData;
    private String _url;

    /**
     * コンストラクタ<br/>
     *
     * @param isSucceeded 成否
     * @param xmlData     xmlデータ
     * @param url         xmlデータ取得URL
     * @param ex          例外
     */
    public LoadContentsResult(boolean isSucceeded, byte[] xmlData, String url, Exception ex) {
        // Success flag and exception go to the base class; the XML bytes and URL are kept here as
        // passed.
        super(isSucceeded, ex);
        _xmlData = xmlData;
        // Kept so a consumer can tell which request produced the data; may be null.
        _url = url;
    }

    /**
     * xmlデータを取得する<br/>
     *
     * @return xmlデータ
     */
    public byte[] getXmlData() {
        return _xmlData;
    }

    /**
     * xmlデータ取得時に使用したURLを取得する<br/>
     *
     * @return URL
     */
    public String getUrl() {
        return _url;
    }

}
