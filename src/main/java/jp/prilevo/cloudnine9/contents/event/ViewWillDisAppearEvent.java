/*
 * Represents the view-will-disappear event, reporting its type as viewwilldisappear and carrying
 * no attributes.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class ViewWillDisAppearEvent extends AppEvent {
	private static final long serialVersionUID = 1L;


	@Override
	public EnumConst.EVENT_TYPE getEventType() {
		return EnumConst.EVENT_TYPE.viewwilldisappear;
	}


	/**
	 * Left empty because this event has no attributes to read.
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// no attribute
	}
}
