/*
 * Holds a download URL string and its hash; a parser fills hash through setAttribute, which
 * ignores every attribute key other than "hash".
 */
package jp.prilevo.cloudnine9.datacontainer.versioninfo;

import java.io.Serializable;

import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/**
 * ダウンロードURL情報(data/app)
 *
 *
 *
 */
public class DownloadUrl implements Serializable, IAttributeHolder {

	private static final long serialVersionUID = 1L;

	public String text;

	public String hash;

	@Override
	public void setAttribute(String key, String value) {

		if (key.equals("hash")) {
			hash = value;
		}
	}
}
