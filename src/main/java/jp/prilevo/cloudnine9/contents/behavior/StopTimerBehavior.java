/*
 * Asks the hosting fragment, through executeBehaviorByFragment, to stop the timer named by target.
 * It puts target in the same timer field that StartTimerBehavior fills with its id.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class StopTimerBehavior extends AppBehavior {

	private static final long	serialVersionUID	= 1;
	
	private static final String ATTR_NAME_TARGET = "target";
	
	public String	target;

	@Override
	public void execute() {
		CallBackInfo info = new CallBackInfo();
		// No interval is set, since stopping only needs the timer name.
		info.timer = getTarget();
		
		listener.executeBehaviorByFragment(getBehaviorType(), info);
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.stop_timer;
	}

	public String getTarget() {
		return target;
	}
	
	@Override
	public void setAttributes(ContentParser parser) {
		this.target = parser.getAttribute(ATTR_NAME_TARGET);
	}
}
