/*
 * Asks the hosting fragment, through executeBehaviorByFragment, to stop the loading indicator
 * named by target. It uses the same loadingDialogId field that StartLoadingBehavior fills with its
 * id.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class StopLoadingBehavior extends AppBehavior {

	private static final long	serialVersionUID	= 1;
	
	private static final String ATTR_NAME_TARGET = "target";
	
	public String	target;
	
	@Override
	public void execute() {
		CallBackInfo info = new CallBackInfo();
		// Uses the start behavior's field, so a target equal to that behavior's id names the same
		// indicator.
		info.arguments.loadingDialogId = getTarget();
		
		listener.executeBehaviorByFragment(getBehaviorType(), info);
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.stop_loading;
	}
	
	public String getTarget() {
		return this.target;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		this.target = parser.getAttribute(ATTR_NAME_TARGET);
	}
}
