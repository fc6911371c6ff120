/*
 * Asks the hosting fragment to start a timer. The id and interval are packed into a CallBackInfo
 * and passed to executeBehaviorByFragment. The interval is forwarded as the raw attribute string,
 * with no parsing or range check here.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class StartTimerBehavior extends AppBehavior implements IAttributeHolder {

	private static final long	serialVersionUID	= 1;
	
	private static final String ATTR_NAME_INTERVAL = "interval";
	private static final String ATTR_NAME_ID = "id";
	private static final String[] ATTR_SET = { ATTR_NAME_ID, ATTR_NAME_INTERVAL };
	
	public String	id;
	public String	interval;
	
	@Override
	public void execute() {
		CallBackInfo info = new CallBackInfo();
		// StopTimerBehavior puts its target into this same timer field.
		info.timer = getId();
		// Null when the interval attribute is absent.
		info.arguments.interval = getInterval();
		
		listener.executeBehaviorByFragment(getBehaviorType(), info);
	}
	
	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.start_timer;
	}
	
	public String getId() {
		return this.id;
	}
	public String getInterval() {
		return this.interval;
	}
	
	@Override
	public void setAttribute(String name, String value) {
		// Unknown names are ignored; name must not be null.
		if( name.equals(ATTR_NAME_ID) ) {
			this.id = value;
		} else if( name.equals(ATTR_NAME_INTERVAL) ) {
			this.interval = value;
		}
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, ATTR_SET);
	}
}
