/*
 * Shows badge text on one navigation entry of a FrameFragmentActivity. The entry is a side-menu
 * item or a tab, depending on whether the activity uses a side menu. The tab attribute is looked
 * up as an app-content tab id, and its index selects the entry; the value attribute is the text.
 * The context must be a FrameFragmentActivity, because execute casts it.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import jp.prilevo.cloudnine9.R;
import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.BadgeView;
import jp.prilevo.cloudnine9.datacontainer.appcontext.Tab;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.StringUtil;

/**
 * バッジ設定用動作定義クラス
 */
public class SetBadgeBehavior extends AppBehavior implements IAttributeHolder {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** タブ属性 */
	private static final String ATTR_NAME_TAB = "tab";

	/** 値属性 */
	private static final String ATTR_NAME_VALUE = "value";

	/** 属性保持用配列 */
	private static final String[] ATTR_SET = {ATTR_NAME_TAB, ATTR_NAME_VALUE
	};

	/** タブID */
	public String tab;

	/** 値 */
	public String value;

	@Override
	public void execute() {
		// 値が設定されていない場合処理を抜ける
		if (StringUtil.isNull(this.getValue())) {
			// When StringUtil.isNull reports the value as unset, nothing is changed and any
			// existing badge stays as it is.
			return;
		}

		FrameFragmentActivity act =
		    (FrameFragmentActivity) this.getContext();

		if (act.isSideMenu()) {
			// サイドメニューのバッジ設定

			setSideMenuBadge(act);
		} else {
			// タブのバッジ設定

			setTabBadge(act);
		}
	}

	/**
	 * タブのバッジを設定する。
	 * @param act アクティビティ
	 */
	private void setTabBadge(FrameFragmentActivity act) {
		TabWidget tabs =
		    (TabWidget)act.findViewById(android.R.id.tabs);

		Tab tab = act.findAppContentTabById(this.getTab());
		// An unknown tab id leaves the badges unchanged.
		if (tab != null) {
			// A new BadgeView is created on every call for the tab at the matched index, attached
			// to the activity's tab widget.
			BadgeView badge = new BadgeView(act, tabs, tab.index);
			badge.setText(this.getValue());
			badge.show();
		}
	}

	/**
	 * サイドメニューのバッジを設定する。
	 * @param act アクティビティ
	 */
	private void setSideMenuBadge(FrameFragmentActivity act) {
		LinearLayout menus = act.getMenus();

		Tab tab = act.findAppContentTabById(this.getTab());
		if (tab != null) {
			// The tab's index is used as the child position in the menu layout, so menu items must
			// follow the tab order and contain a view with id badge.
			TextView txt = (TextView)menus.getChildAt(tab.index)
			    .findViewById(R.id.badge);
			txt.setText(this.getValue());
			// Making this text view visible is what shows the badge in the side menu.
			txt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.set_badge;
	}

	/**
	 * タブIDを取得する。
	 * @return タブID
	 */
	public String getTab() {
		return this.tab;
	}

	/**
	 * 値を取得する。
	 * @return 値
	 */
	public String getValue() {
		return this.value;
	}

	@Override
	public void setAttribute(String attrName, String attrValue) {
		if (attrName.equals(ATTR_NAME_TAB)) {
			this.tab = attrValue;
		} else if (attrName.equals(ATTR_NAME_VALUE)) {
			this.value = attrValue;
		}
	}

	@Override
	public void setAttributes(ContentParser contentParser) {

	  contentParser.setAttributes(this, ATTR_SET);
	}
}
