package jp.prilevo.cloudnine9.task.param;

import jp.prilevo.cloudnine9.logic.AppParams;

/**
 * バージョンチェックタスクに渡すパラメータオブジェクト<br/>
 */
public class VersionCheckParams extends AppParams {

    /**
     * All three are null until set and are stored as given.
     */
    private String uuid;

    /**
     * The versions are kept as strings; nothing here parses or compares them.
     */
    private String appVersion;

    private String dataVersion;

    /**
     * 端末のUUIDを取得する<br/>
     *
     * @return UUID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * 端末のUUIDを設定する<br/>
     *
     * @param uuid UUID
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * アプリバージョンを取得する<br/>
     *
     * @return アプリバージョン
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * アプリバージョンを設定する<br/>
     *
     * @param appVersion アプリバージョン
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * データバージョンを取得する<br/>
     *
     * @return データバージョン
     */
    public String getDataVersion() {
        return dataVersion;
    }

    /**
     * データバージョンを設定する<br/>
     *
     * @param dataVersion データバージョン
     */
    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }
}
