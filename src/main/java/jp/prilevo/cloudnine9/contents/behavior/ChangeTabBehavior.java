/*
 * Switches the selected menu tab of the hosting FrameFragmentActivity to the parsed tab value,
 * then reports completion to the listener. The tab is read directly from the parser as a single
 * attribute, without the setAttribute callback the other behaviors use.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.content.Context;

import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class ChangeTabBehavior extends AppBehavior {
	
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_TAB = "tab";
	
	// ===========================================================
	// Fields
	// ===========================================================

	public String tab;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void execute() {
		// getContext throws if no parent view is set; a context of any other type skips the tab
		// change but still reports completion.
		Context c = getContext();
		if (c != null && c instanceof FrameFragmentActivity) {
			((FrameFragmentActivity)c).setSelectMenu(getTab());
		}

		// コールバック終了
		if (listener != null) {
			listener.endBehavior(null, getBehaviorType(), null);
		}
		return;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.change_tab;
	}
	
	public String getTab() {
		return tab;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	// ===========================================================
	// Abstract Methods
	// ===========================================================	
	

	@Override
	public void setAttributes(ContentParser p) {		
		// Reads only the tab attribute and uses it as given, with no bind-parameter replacement.
		this.tab = p.getAttribute(ATTR_NAME_TAB);
	}

}
