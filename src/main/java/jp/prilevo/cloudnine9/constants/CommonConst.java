/*
 * Shared constants: a retry cap for generating random IDs or UUIDs, the byte buffer size for file
 * reads, Intent extra keys passed between screens, and message type tags for GCM push handling.
 */
package jp.prilevo.cloudnine9.constants;

public class CommonConst {
	/**
	 * Private, so other classes cannot create instances of this holder.
	 */
	private CommonConst(){  }

	/** ランダム文字列/UUID生成リトライ制限 */
	public static final int GENERATE_ID_RETRY_LIMIT = 100000;

	/**
	 * ファイル読み込み時のバッファサイズ(byte)
	 */
	public static final int FILE_READ_BUFFER_SIZE = 3072;

	// ＡＰＩ間のパラメータ関係
	public static final String INTENT_PARAM_DIALOG_STYLE = "DIALOG_STYLE"; // スタイル
	public static final String INTENT_PARAM_SCREEN_TAG = "TAB_TAG"; // タグ
	public static final String INTENT_PARAM_SCREEN_CONTENTS_URL = "CONTENTS_URL"; // コンテンツURL
	public static final String INTENT_PARAM_SCREEN_XMLDATA = "SCREEN_XMLDATA"; // XMLデータ

	// GCM MESSAGE TYPE
	public static final String GCM_CHANGETAB = "GCM_CHANGETAB"; // タブインデックス変更
	public static final String GCM_MESSAGE = "GCM_MESSAGE"; // メッセージ ダイアログ表示

}
