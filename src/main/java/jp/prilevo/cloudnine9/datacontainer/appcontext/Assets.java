/*
 * Wraps the list of assets in a public field that has no accessors.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;
import java.util.List;

/** アセットリストです。 */
public class Assets implements Serializable {
	private static final long serialVersionUID = 1L;

	/** アセットファイル */
	public List<Asset> assets;
}
