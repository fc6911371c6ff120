/*
 * Holds one tab's settings. The id and both backgrounds come from attributes, while behaviors,
 * icons, caption and index are public fields that are not set through setAttribute.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;
import java.util.List;

import jp.prilevo.cloudnine9.contents.event.AppEvent;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/** タブの設定を扱います。 */
public class Tab implements Serializable, IAttributeHolder {
	private static final long serialVersionUID = 1L;

	/** タブID */
	public String id;
	/** タブの背景 */
	public String background;
	/** 選択時の背景 */
	public String backgroundSelected;
	/** イベント */
	public List<AppEvent> behaviors;
	/** アイコン設定 */
	public Icons icons;
	/** キャプション設定 */
	public Caption caption;
	/** タブのインデックス */
	public int index;

	@Override
	public void setAttribute(String key, String value) {
		// The attribute name background_selected maps onto the backgroundSelected field, and other
		// keys are ignored.
		if (key.equals("id"))
			this.id = value;
		else if (key.equals("background"))
			this.background = value;
		else if (key.equals("background_selected"))
			this.backgroundSelected = value;
	}
}
