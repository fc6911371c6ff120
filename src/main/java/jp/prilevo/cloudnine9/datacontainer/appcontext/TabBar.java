/*
 * Holds the tab bar's attributes, its tab set and its badge. The height is expanded through
 * numberRegulator when read.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/** タブバーを管理します。 */
public class TabBar implements Serializable, IAttributeHolder {
	private static final long serialVersionUID = 1L;

	/** 背景色、画像のパス */
	public String background;
	/** スタイル */
	public String style;
	/** 横幅 */
	public String width;
	/** 縦幅 */
	public String height;
	/** 初期ID */
	public String init;
	/** タブセット */
	public Tabs tabs;
	/** バッジ */
	public Badge badge;

	/** 高さを展開済みの文字列で返します。 */
	public String getHeight() {
		return TerminalInfoCache.getInstance().numberRegulator(this.height);
	}


	@Override
	public void setAttribute(String key, String value) {
		// Both height and row_height write the height field, so whichever key arrives last wins.
		if (key.equals("init"))
			this.init = value;
		else if (key.equals("background"))
			this.background = value;
		else if (key.equals("height"))
			this.height = value;
		else if (key.equals("width"))
			this.width = value;
		else if (key.equals("style"))
			this.style = value;
		else if (key.equals("row_height"))
			this.height = value;
	}
}
