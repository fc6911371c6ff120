/*
 * Serializable photo entry holding an id, a name and an asset.
 */
package jp.prilevo.cloudnine9.datacontainer.contents;

import java.io.Serializable;

public class HttpPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String asset;
}
