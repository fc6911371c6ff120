/*
 * Describes one asset, giving its id, paths and size strings, and exposes the size as lazily
 * computed integers. Each size is expanded through TerminalInfoCache's numberRegulator.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.cloudnine9.cache.TerminalInfoCache;
import jp.prilevo.cloudnine9.utility.StringUtil;

public class Asset implements Serializable {
	private static final long serialVersionUID = 1L;

	/** ID */
	public String id;
	/** パス */
	public String path;
	/** Retinaパス */
	public String retinaPath;
	/** 横幅 */
	public String width;
	/** 縦幅 */
	public String height;

	/** 横幅の展開済み Intデータ */
	private int _width = -1;
	/** 縦幅の展開済み Intデータ */
	private int _height = -1;


	/** 横幅を返します。 */
	public int getWidth() {
		// A negative value means not yet computed, so later calls reuse the cached result unless
		// the parsed value was itself negative.
		if (_width < 0) {
			// The width text is expanded, then parsed, with 0 passed as tryParseInt's fallback.
			_width = StringUtil.tryParseInt(TerminalInfoCache.getInstance().numberRegulator(width), 0);
		}

		return _width;
	}


	/** 縦幅を返します。 */
	public int getHeight() {
		if (_height < 0) {
			_height = StringUtil.tryParseInt(TerminalInfoCache.getInstance().numberRegulator(height), 0);
		}

		return _height;
	}
}
