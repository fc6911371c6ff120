/*
 * Keeps one identifier string in memory and persists it under the version directory through
 * AppCache. The constructor loads any stored value, and each setUiid call writes the new value
 * straight back.
 */
package jp.prilevo.cloudnine9.cache;

import java.util.regex.Pattern;

import jp.prilevo.cloudnine9.constants.PropertiesConst;

public class UiidCache extends AppCache {

	private String uiid;

	private final static String CACHE_NAME = "uiid";

	/**
	 * Accepts a value only if it has at least 15 characters and its last 15 are all ASCII letters
	 * or digits. For example, "x-abc123DEF456ghi" passes and "abc" fails.
	 */
	private static boolean isValid(String param) {
		if ((param.length() - 15) < 0) {
			return false;
		}
		String tail = param.substring(param.length() - 15);
		System.err.println(tail);
		Pattern p = Pattern.compile("^[0-9a-zA-Z]*$");
		return p.matcher(tail).matches();
	}

	public UiidCache() {
		// 初回
		this.doDeserialize();
	}

	/**
	 * 逆シリアル化
	 */
	private synchronized void doDeserialize() {
		try {
			Object data = super.doDeserialize(PropertiesConst.ROOT_VERSION_DIR_NAME, CACHE_NAME);
			// If the stored value is not a String that passes isValid, or loading throws, uiid
			// stays null.
			if (data != null && data instanceof String && isValid((String) data)) {
				this.uiid = (String) data;
			}
		} catch (Exception e) {
			/* no work */
		}
	}

	/**
	 * シリアル化
	 */
	public synchronized void doSerialize() {
		super.doSerialize(PropertiesConst.ROOT_VERSION_DIR_NAME, CACHE_NAME, this.uiid);
	}


	public String getUiid() {
		return uiid;
	}

	/**
	 * @param uiid
	 *            セットするUIID
	 */
	public void setUiid(String uiid) {
		this.uiid = uiid;
		this.doSerialize();
	}

}
