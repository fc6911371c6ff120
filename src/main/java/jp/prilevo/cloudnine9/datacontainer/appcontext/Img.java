/*
 * Holds one icon image as a state and an asset id, both filled from parsed attributes.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/** アイコンを扱います。 */
public class Img implements Serializable, IAttributeHolder {
	private static final long serialVersionUID = 1L;

	/** ステート */
	public EnumConst.ATTRIBUTE_STATE state;
	/** アセットID */
	public String asset;


	@Override
	public void setAttribute(String key, String value) {
		// State text is converted through ATTRIBUTE_STATE.getEnum, while asset stays a raw id
		// string.
		if (key.equals("state"))
			this.state = EnumConst.ATTRIBUTE_STATE.getEnum(value);
		else if (key.equals("asset"))
			this.asset = value;
	}
}
