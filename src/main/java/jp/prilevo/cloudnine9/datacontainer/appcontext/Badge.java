/*
 * Holds badge styling for tabs (background, text size, font, weight and color) as raw strings set
 * from parsed attributes.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/** タブのバッジの設定を扱います。 */
public class Badge implements Serializable, IAttributeHolder {
	private static final long serialVersionUID = 1L;

	/** バッジの背景色 */
	public String background;
	/** バッジ用のテキストのサイズ */
	public String size;
	/** バッジ用のテキストのフォント */
	public String font;
	/** バッジ用のテキストのウェイト */
	public String weight;
	/** バッジ用のテキストの色 */
	public String color;

	@Override
	public void setAttribute(String key, String value) {
		// Keys are matched exactly, and an unknown key leaves every field unchanged.
		if (key.equals("background"))
			this.background = value;
		else if (key.equals("size"))
			this.size = value;
		else if (key.equals("font"))
			this.font = value;
		else if (key.equals("weight"))
			this.weight = value;
		else if (key.equals("color"))
			this.color = value;
	}
}
