/*
 * Serializable text entry pairing an id with a name.
 */
package jp.prilevo.cloudnine9.datacontainer.contents;

import java.io.Serializable;

public class HttpText implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
}
