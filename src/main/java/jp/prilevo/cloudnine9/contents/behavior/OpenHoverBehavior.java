/*
 * Asks the listener to open a hover screen. execute fills a CallBackInfo with the resolved URL and
 * the transition name and reports it through endBehavior, leaving the actual display to whatever
 * handles that callback.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class OpenHoverBehavior extends AppBehavior implements IAttributeHolder {
	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_URL = "url";
	private static final String ATTR_NAME_TRANSITION = "transition";

	private static final String[] ATTR_SET = {
		ATTR_NAME_URL, ATTR_NAME_TRANSITION };

	public String url;

	public String transition;

	@Override
	public void execute() {
		// ビヘイビアが実行された場合、
		if (listener != null) {
			CallBackInfo callBackInfo = new CallBackInfo();
			callBackInfo.url = getUrl();
			// attributeをセットする
			callBackInfo.arguments.transition = getTransition();
			listener.endBehavior(null, getBehaviorType(), callBackInfo);
		}
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.open_hover;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, ATTR_SET);
	}

	@Override
	public void setAttribute(String attrName, String value) {
		// Names other than url and transition are ignored.
		if (attrName.equals(ATTR_NAME_URL)) {
			url = value;
		}
		else if (attrName.equals(ATTR_NAME_TRANSITION)) {
			transition = value;
		}
	}

	public String getUrl() {
		// Bind-parameter placeholders are replaced on each call, while transition is passed on
		// exactly as written.
		return BindParamManager.replace(url);
	}

	public String getTransition() {
		return transition;
	}
}
