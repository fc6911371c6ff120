/*
 * Holds the list of tabs and looks up a tab by its id.
 */
package jp.prilevo.cloudnine9.datacontainer.appcontext;

import java.io.Serializable;
import java.util.List;

/** タブの情報を管理します。 */
public class Tabs implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Tab> tabs;


	/** 指定IDのタブを検索します。見つからない場合は空のタブを返します。 */
	public Tab findById(String id) {
		for (Tab tab : this.tabs) {
			if (id.equals(tab.id)) {
				return tab;
			}
		}

		// Returning a fresh Tab with all fields unset means callers never receive null.
		return new Tab();
	}
}
