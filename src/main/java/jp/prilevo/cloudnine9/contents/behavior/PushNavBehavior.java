/*
 * Requests a push onto the navigation stack. execute hands the resolved url to the listener's
 * executeBehaviorByFragment, leaving the push itself to the fragment.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class PushNavBehavior extends AppBehavior {
	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_URL = "url";

	public String url;

	@Override
	public void execute() {
		// Nothing is pushed when there is no listener.
		if (listener != null) {
			CallBackInfo callBackInfo = new CallBackInfo();
			callBackInfo.url = getUrl();
			listener.executeBehaviorByFragment(getBehaviorType(), callBackInfo);
		}
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.push_nav;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		url = parser.getAttribute(ATTR_NAME_URL);
	}

	public String getUrl() {
		// Placeholders are replaced when getUrl is called, not when the attribute is parsed.
		return BindParamManager.replace(url);
	}
}
