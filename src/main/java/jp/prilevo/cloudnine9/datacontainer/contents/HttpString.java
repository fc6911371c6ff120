/*
 * Serializable string entry pairing an id with a value.
 */
package jp.prilevo.cloudnine9.datacontainer.contents;

import java.io.Serializable;

public class HttpString implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String value;
}
