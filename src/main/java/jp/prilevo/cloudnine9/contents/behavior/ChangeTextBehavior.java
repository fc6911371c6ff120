/*
 * Sets the text of a target view that implements ITextChange to the to attribute with its bind
 * parameters replaced, then reports completion. The target is looked up by id under the parent
 * view. A missing target, or one that does not implement ITextChange, is skipped without error,
 * and the listener is still notified.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.ITextChange;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public class ChangeTextBehavior extends AppBehavior implements IAttributeHolder {
	
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_TO = "to";
	private static final String ATTR_NAME_TARGET = "target";
	
	private static final String[] ATTR_SET = { 
		ATTR_NAME_TO, ATTR_NAME_TARGET, 
	};

	// ===========================================================
	// Fields
	// ===========================================================

	public String to;
	public String target;
	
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
		// The target id is resolved within the parent view's hierarchy by ViewUtil.
		View v = ViewUtil.getTargetView((View) getParentView(), getTarget());
		if (v != null && v instanceof ITextChange) {
			((ITextChange)v).changeText(BindParamManager.replace(getTo()));
		}
		
		// コールバック終了
		if (listener != null) {
			// Notification happens whether or not any text was changed.
			listener.endBehavior(null, getBehaviorType(), null);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.change_text;
	}
	
	/**
	 * Returns the text with bind parameters replaced, while the raw attribute stays in to, so each
	 * call reflects the current parameters.
	 */
	public String getTo() {
		return BindParamManager.replace(to);
	}
	public String getTarget() {
		return target;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	// ===========================================================
	// Abstract Methods
	// ===========================================================	
	
	
	@Override
	public void setAttributes(ContentParser p) {
		p.setAttributes(this, ATTR_SET);
	}

	@Override
	public void setAttribute(String attrName, String attrValue) {
		if (attrName.equals(ATTR_NAME_TO)) {
			to = attrValue;
		} else if (attrName.equals(ATTR_NAME_TARGET)) {
			target = attrValue;
		}
	}
}
