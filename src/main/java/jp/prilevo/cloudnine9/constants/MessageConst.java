/*
 * Fixed Japanese user-facing texts: a push notification title, plus error messages saying the app
 * either retries (network, file hash check) or ends (system error, page load).
 */
package jp.prilevo.cloudnine9.constants;

public class MessageConst {

	/** コンストラクタ 拡張禁止*/
	private MessageConst(){  }
	
	public static final String GCM_MESSAGE_TITLE = "通知";
	public static final String ERROR_SYSTEM = "エラーが発生しました。処理を終了します。";
	public static final String ERROR_NETWORK = "HTTP通信に失敗しました。リトライします。";
	public static final String ERROR_HASH = "ファイルチェックに失敗しました。リトライします。";
	public static final String ERROR_CONTENTS = "ページの読み込みに失敗しました。アプリケーションを終了します。";
}
