/*
 * Debug switches built as bit flags. DEBUG_MODE combines MODE_ values with bitwise OR, and each
 * isDebug field is true only when its flag bit is set in DEBUG_MODE.
 */
package jp.prilevo.cloudnine9.constants;

/**
 * With DEBUG_MODE at MODE_NO_DEBUGING (0), every isDebug field is false. For example, MODE_COMMON
 * | MODE_PARSE gives 0x09; then (0x09 & 0x08) == 0x08 makes isDebugParse true, while (0x09 & 0x02)
 * is 0, so isDebugView is false. The flags are computed once, when the class is initialized.
 */
public class DebugConfig {

	/** GCM 送信者ID */
	public static final String DEBUG_GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	// ==== for DEBUG ==============================
	public static final int MODE_NO_DEBUGING = 0x00;
	/** 共通デバッグモード */
	public static final int MODE_COMMON = 0x01;
	/** 表示関連デバッグ */
	public static final int MODE_VIEW = 0x02;
	/** キャッシュ関連デバッグ */
	public static final int MODE_CACHE = 0x04;
	/** パース関連デバッグ */
	public static final int MODE_PARSE = 0x08;
	
	/** 操作デバッグ */
	public static final int MODE_PAFORM = 0x10;
	
	/** レイアウト関連 */
	public static final int MODE_LAYOUT = 0x20;
	
	/** デバグンモード 設定
	 * <pre>例)
	 * ログ出力ありのパース関連のみのデバグならば
	 * MODE_COMMON | MODE_PARSE
	 * ログ出力なし
	 * MODE_NO_DEBUGING
	 * </pre> */
	public static final int DEBUG_MODE = MODE_NO_DEBUGING;

	/** 共通デバッグ */
	public static boolean isDebugCommon =  (DEBUG_MODE & MODE_COMMON) == MODE_COMMON;
	/** 表示関連のデバグ */
	public static boolean isDebugView 	= (DEBUG_MODE & MODE_VIEW) == MODE_VIEW;
	/** キャッシュ関連デバグ */
	public static boolean isDebugCache =  (DEBUG_MODE & MODE_CACHE) == MODE_CACHE;
	/** アプリ操作関連 */
	public static boolean isDebugPaform = (DEBUG_MODE & MODE_PAFORM) == MODE_PAFORM;
	/** 構築関連 */
	public static boolean isDebugParse =  (DEBUG_MODE & MODE_PARSE)  == MODE_PARSE;
	
	/** レイアウト関連 */
	public static boolean isDebugLayout = (DEBUG_MODE & MODE_LAYOUT)  == MODE_LAYOUT;
}
