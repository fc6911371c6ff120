/*
 * Serializable holder for the latest-info section: a Versions record, a DownloadUrl, an app store
 * URL, a sender id and uiid.
 */
package jp.prilevo.cloudnine9.datacontainer.versioninfo;

import java.io.Serializable;

/**
 * 最新情報
 *
 *
 *
 */
public class Info implements Serializable {

	private static final long serialVersionUID = 1L;

	public Versions versions;

	public DownloadUrl downloadUrl;

	public String appStoreUrl;

	public String senderId;

	public String uiid;
}
