/*
 * Calls stopMore on the package's own ScrollView found by the target attribute, searching from the
 * parent view. It then reports completion to the listener with a null event type and null callback
 * info, whether or not a view matched.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.ScrollView;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public class StopMoreBehavior extends AppBehavior{
	
	private static final long	serialVersionUID	= 1;
	
	private static final String ATTR_NAME_TARGET = "target";
	
	public String target;
	
	@Override
	public void execute() {
		View targetView = ViewUtil.getTargetView((View)getParentView(), getTarget());
		// Only the package's customview.ScrollView qualifies, not android.widget.ScrollView.
		if (targetView != null && targetView instanceof ScrollView){
			((ScrollView)targetView).stopMore();
		}
		
		// Reported even when no scroll view matched, so completion does not depend on the lookup.
		if (listener != null){
			listener.endBehavior(null, getBehaviorType(), null);
		}
	}
	
	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.stop_more;
	}
	
	public String getTarget() {
		return target;
	}
	
	@Override
	public void setAttributes(ContentParser parser) {
		this.target = parser.getAttribute(ATTR_NAME_TARGET);
	}

}
