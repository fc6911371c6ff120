/*
 * Top-level serializable update record that combines a processing Result with its Info payload.
 */
package jp.prilevo.cloudnine9.datacontainer.versioninfo;

import java.io.Serializable;

/**
 * 更新情報
 *
 *
 *
 */
public class VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public Result result;

	public Info info;
}
