/*
 * Asks the hosting fragment, through the listener's executeBehaviorByFragment, to start a loading
 * indicator named by id. It reads its single attribute straight from the parser rather than
 * through setAttribute.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class StartLoadingBehavior extends AppBehavior{

	private static final long	serialVersionUID	= 1;
	
	private static final String ATTR_NAME_ID = "id";
	
	public String	id;
	
	@Override
	public void execute() {
		CallBackInfo info = new CallBackInfo();
		// StopLoadingBehavior fills this same field from its target.
		info.arguments.loadingDialogId = getId();
		
		listener.executeBehaviorByFragment(getBehaviorType(), info);
	}
	
	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.start_loading;
	}
	
	public String getId() {
		return this.id;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		this.id = parser.getAttribute(ATTR_NAME_ID);
	}

}
