package jp.prilevo.cloudnine9.task.param;

import jp.prilevo.cloudnine9.datacontainer.versioninfo.VersionInfo;
import jp.prilevo.cloudnine9.logic.AppParams;

/**
 * Manifestタスクに渡すパラメータオブジェクト<br/>
 */
public class ManifestParam extends AppParams {

    private String url;

    /**
     * The hash is only carried here; this class compares nothing.
     */
    private String hash;

    /**
     * setInfo keeps the given object itself, so later changes to it are seen through getInfo.
     */
    private VersionInfo info;

    /**
     * コンテンツZIPのダウンロードURLを取得する<br/>
     *
     * @return ダウンロードURL
     */
    public String getUrl() {
        return url;
    }

    /**
     * コンテンツZIPのダウンロードURLを設定する<br/>
     *
     * @param url ダウンロードURL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * コンテンツZIPのハッシュ値を取得する<br/>
     *
     * @return ハッシュ値
     */
    public String getHash() {
        return hash;
    }

    /**
     * コンテンツZIPのハッシュ値を設定する<br/>
     *
     * @param hash ハッシュ値
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * バージョン情報を取得する<br/>
     *
     * @return バージョン情報
     */
    public VersionInfo getInfo() {
        return info;
    }

    /**
     * バージョン情報を設定する<br/>
     *
     * @param info バージョン情報
     */
    public void setInfo(VersionInfo info) {
        this.info = info;
    }
}
