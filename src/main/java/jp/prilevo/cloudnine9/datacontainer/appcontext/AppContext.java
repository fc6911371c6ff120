/*
 * Root of the parsed appcontext, grouping the asset list, navigation bar and tab bar with the
 * version string.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/**
 * appcontext を管理するクラスです。</br>
 * 属性は version のみ設定します。
 */
public class AppContext implements Serializable, IAttributeHolder {
	private static final long serialVersionUID = 1L;

	/** アセットファイルリスト */
	public Assets assets;
	/** ナビゲーションバーの設定 */
	public NavBar navBar;
	/** タブバーの設定 */
	public TabBar tabBar;
	/** appcontext のバージョン */
	public String version;


	@Override
	public void setAttribute(String key, String value) {
		// Only version comes through setAttribute; assets, navBar and tabBar are not set here, and
		// other keys are ignored.
		if (key.equals("version"))
			this.version = value;
	}
}
