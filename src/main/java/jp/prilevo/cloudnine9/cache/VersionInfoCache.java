/*
 * Holds the app's version information object. It is loaded from the version directory when the
 * cache is constructed and saved again through AppCache whenever it is replaced.
 */
package jp.prilevo.cloudnine9.cache;

import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.datacontainer.versioninfo.DownloadUrl;
import jp.prilevo.cloudnine9.datacontainer.versioninfo.Info;
import jp.prilevo.cloudnine9.datacontainer.versioninfo.Result;
import jp.prilevo.cloudnine9.datacontainer.versioninfo.VersionInfo;
import jp.prilevo.cloudnine9.datacontainer.versioninfo.Versions;

/**
 * バージョン情報を保持する
 */
public class VersionInfoCache extends AppCache {

	private VersionInfo mVersionInfo;

	private final static String CACHE_NAME = "versionCache";


	public VersionInfoCache() {
		// 初回
		this.doDeserialize();
	}

	/**
	 * 逆シリアル化
	 */
	private synchronized void doDeserialize() {
		this.mVersionInfo = (VersionInfo)super.doDeserialize(PropertiesConst.ROOT_VERSION_DIR_NAME, CACHE_NAME);
		// 新規作成の場合
		if (this.mVersionInfo == null){
			this.mVersionInfo = new VersionInfo();
			this.mVersionInfo.result = new Result();
			this.mVersionInfo.info = new Info();
			this.mVersionInfo.info.versions = new Versions();
			this.mVersionInfo.info.downloadUrl = new DownloadUrl();
		}
	}

	/**
	 * シリアル化
	 */
	public synchronized void doSerialize() {
		super.doSerialize(PropertiesConst.ROOT_VERSION_DIR_NAME, CACHE_NAME, this.mVersionInfo);
	}


	public VersionInfo getVersionInfo() {
		return mVersionInfo;
	}

	/**
	 * @param versionInfo
	 *            セットするバージョン情報
	 */
	public void setVersionInfo(VersionInfo versionInfo) {
		// Replaces the field before doSerialize, so the object written out is exactly the one just
		// set.
		this.mVersionInfo = versionInfo;
		this.doSerialize();
	}

}
