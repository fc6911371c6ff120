/*
 * Represents the swipe-right event of a Behavior, reporting its type as swiperight and carrying no
 * attributes.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

/** Behavior の swiperight に対応するイベントです。 */
public class SwipeRightEvent extends AppEvent {
	private static final long serialVersionUID = 1L;


	@Override
	public EnumConst.EVENT_TYPE getEventType() {
		return EnumConst.EVENT_TYPE.swiperight;
	}


	/**
	 * Left empty because this event has no attributes to read from the parser.
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// no attribute
	}
}
