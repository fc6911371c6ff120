/*
 * Requests a pop on the navigation stack. execute passes the to value in a CallBackInfo to the
 * listener's executeBehaviorByFragment, leaving the pop itself to the fragment.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.StringUtil;

public class PopNavBehavior extends AppBehavior {
	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_TO = "to";

	/**
	 * Stays INVALID_INT when the attribute is missing or not a number, so a value such as "abc"
	 * leaves it invalid.
	 */
	public int to = StringUtil.INVALID_INT;

	@Override
	public void execute() {
		CallBackInfo callBackInfo = new CallBackInfo();
		callBackInfo.arguments.to = getTo();

		listener.executeBehaviorByFragment(getBehaviorType(), callBackInfo);
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.pop_nav;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		String value = parser.getAttribute(ATTR_NAME_TO);

		if (StringUtil.isNotNull(value)) {
			// tryParseInt falls back to INVALID_INT rather than throwing on a malformed number.
			to = StringUtil.tryParseInt(value, StringUtil.INVALID_INT);
		}
	}

	public int getTo() {
		return to;
	}
}
