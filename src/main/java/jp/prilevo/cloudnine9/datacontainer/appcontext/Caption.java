/*
 * Holds the caption settings for a tab. Size and x are stored raw and expanded through
 * numberRegulator on each getter call, while weight is converted to an enum when it is set.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/** キャプション設定を扱います。 */
public class Caption implements Serializable, IAttributeHolder {
	private static final long serialVersionUID = 1L;

	/** キャプションサイズ */
	public String size;
	/** X座標 */
	public String x;
	/** キャプション文字 */
	public String text;
	/** キャプションの太さ */
	public EnumConst.ATTRIBUTE_WEIGHT weight;
	/** キャプションの色 */
	public String color;

	/** サイズを展開済みの文字列で返します。 */
	public String getSize() {
		// The value is recomputed on every call rather than cached.
		return TerminalInfoCache.getInstance().numberRegulator(this.size);
	}

	/** X座標を展開済みの文字列で返します。 */
	public String getX() {
		return TerminalInfoCache.getInstance().numberRegulator(this.x);
	}


	@Override
	public void setAttribute(String key, String value) {
		// Weight text is mapped through ATTRIBUTE_WEIGHT.getEnum, so the field holds the enum
		// form, not the string.
		if (key.equals("size"))
			this.size = value;
		else if (key.equals("weight"))
			this.weight = EnumConst.ATTRIBUTE_WEIGHT.getEnum(value);

		// This check is separate from the chain above, but the keys are distinct, so at most one
		// branch matches.
		if (key.equals("x"))
			this.x = value;

		if (key.equals("color"))
			this.color = value;
	}
}
