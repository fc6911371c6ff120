/*
 * Serializable holder of two version strings, app and data, each kept as text.
 */
package jp.prilevo.cloudnine9.datacontainer.versioninfo;

import java.io.Serializable;

/**
 * バージョン情報(info/versions)
 *
 *
 *
 */
public class Versions implements Serializable {

	private static final long serialVersionUID = 1L;

	public String app;

	public String data;
}
