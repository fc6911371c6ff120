/*
 * Holds the two SharedPreferences key strings for bound values; each key string equals its
 * constant's name.
 */
package jp.prilevo.cloudnine9.constants;

public class SharedPrefKeyConst {

	/** バインド 永続に保存する値(値はハッシュマップのJson形式) */
	public static final String BIND_PERSISTENT = "BIND_PERSISTENT";
	/** バインド 再起動でリセットされる値(値はハッシュマップのJson形式) */
	public static final String BIND_NO_PERSISTENT = "BIND_NO_PERSISTENT";
	
	/** コンストラクタ 拡張禁止*/
	private SharedPrefKeyConst() { }
}
