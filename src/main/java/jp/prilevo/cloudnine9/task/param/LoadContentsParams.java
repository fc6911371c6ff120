/*
 * Holds the one URL for the contents-loading task; it stays null until setUrl is called, and
 * getUrl returns it as set.
 */
package jp.prilevo.cloudnine9.task.param;

import jp.prilevo.cloudnine9.logic.AppParams;

/**
 * 入力オブジェクトデータ読み込みタスクに渡すパラメータオブジェクト<br/>
 */
public class LoadContentsParams extends AppParams {

    private String url;

    /**
     * xmlデータ取得URLを取得する<br/>
     *
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * xmlデータ取得URLを設定する<br/>
     *
     * @param url URL
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
