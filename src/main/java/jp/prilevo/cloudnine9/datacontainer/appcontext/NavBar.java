/*
 * Holds the navigation bar's background and height. The height is stored raw and expanded through
 * numberRegulator whenever it is read.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/** ナビゲーションバーを管理します。 */
public class NavBar implements Serializable, IAttributeHolder {
	private static final long serialVersionUID = 1L;

	/** ナビゲータバーの背景 */
	public String background;
	/** ナビゲータバーの高さ */
	public String height;

	/** 高さを展開済みの文字列で返します。 */
	public String getHeight() {
		// The value is expanded on each call and not cached.
		return TerminalInfoCache.getInstance().numberRegulator(this.height);
	}


	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("background"))
			this.background = value;
		else if (key.equals("height"))
			this.height = value;
	}
}
