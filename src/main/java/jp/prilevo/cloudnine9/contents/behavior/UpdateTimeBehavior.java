/*
 * Calls updateTime on the view found by the target attribute if that view implements ITimeUpdate,
 * searching from the parent view. It then reports completion to the listener with a null event
 * type and null callback info, whether or not a view matched.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.ITimeUpdate;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public class UpdateTimeBehavior extends AppBehavior {

	private static final long	serialVersionUID	= 1;
	
	private static final String ATTR_NAME_TARGET = "target";
	
	public String	target;
	
	@Override
	public void execute() {
		View targetView = ViewUtil.getTargetView((View)getParentView(), getTarget());
		// Any view class that implements ITimeUpdate qualifies; others are skipped silently.
		if (targetView != null && targetView instanceof ITimeUpdate){
			((ITimeUpdate)targetView).updateTime();
		}
		
		// Reported even when no view matched, so completion does not depend on the lookup.
		if (listener != null){
			listener.endBehavior(null, getBehaviorType(), null);
		}
	}
	
	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.update_time;
	}

	public String getTarget() {
		return target;
	}
	
	@Override
	public void setAttributes(ContentParser parser) {
		this.target = parser.getAttribute(ATTR_NAME_TARGET);
	}

}
