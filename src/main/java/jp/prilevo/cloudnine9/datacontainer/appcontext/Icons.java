/*
 * Lists the icon images for a tab as an ArrayList of Img, plus an x offset attribute that is
 * expanded through numberRegulator on read.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;
import java.util.ArrayList;

import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.StringUtil;

/** アイコン設定を扱います。 */
public class Icons extends ArrayList<Img> implements Serializable, IAttributeHolder {
	private static final long serialVersionUID = 1L;

	/** X座標 */
	public String x;


	public String getX() {
		// When StringUtil.isNotNull rejects x, this returns "0" and skips numberRegulator.
		if (StringUtil.isNotNull(x))
			return TerminalInfoCache.getInstance().numberRegulator(this.x);
		else
			return "0";
	}


	@Override
	public void setAttribute(String key, String value) {
		if (key.equals("x"))
			this.x = value;
	}
}
