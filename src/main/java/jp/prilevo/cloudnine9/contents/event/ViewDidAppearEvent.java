/*
 * Represents the view-did-appear event, reporting its type as viewdidappear and carrying no
 * attributes.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class ViewDidAppearEvent extends AppEvent {
	private static final long serialVersionUID = 1L;


	@Override
	public EnumConst.EVENT_TYPE getEventType() {
		return EnumConst.EVENT_TYPE.viewdidappear;
	}


	/**
	 * Left empty because this event has no attributes to read.
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// no attribute
	}
}
