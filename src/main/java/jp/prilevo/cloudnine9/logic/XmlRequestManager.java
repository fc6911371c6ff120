/*
 * Thin wrapper that forwards GET and POST requests with a parameter map to HttpRequestUtil and
 * returns the response bytes as given.
 */
package jp.prilevo.cloudnine9.logic;

import java.util.HashMap;

import jp.prilevo.cloudnine9.utility.HttpRequestUtil;

/**
 * Httpリクエスト送信インターフェースクラス
 *
 * 
 */
public class XmlRequestManager {


	//---------- Constructor ----------

	/**
	 * コンストラクタ
	 */
	public XmlRequestManager() {}


	//---------- パブリックメソッド ----------

	public byte[] sendGet(String urlStr, HashMap<String, String> paramMap) {
		return HttpRequestUtil.sendGet(urlStr, paramMap);
	}

	public byte[] sendPost(String urlStr, HashMap<String, String> paramMap) {
		return HttpRequestUtil.sendPost(urlStr, paramMap);
	}

}
