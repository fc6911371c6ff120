/*
 * Serializable pair of a result code and a message, both kept as strings.
 */
package jp.prilevo.cloudnine9.datacontainer.versioninfo;

import java.io.Serializable;

/**
 * 処理結果
 *
 *
 *
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	public String code;

	public String msg;
}
