/*
 * Represents the rotation event of a Behavior, reporting its type as rotation and carrying no
 * attributes.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

/** Behavior の rotation タグに対応するイベントです。 */
public class RotationEvent extends AppEvent {
	private static final long serialVersionUID = 1L;


	@Override
	public EnumConst.EVENT_TYPE getEventType() {
		return EnumConst.EVENT_TYPE.rotation;
	}


	/**
	 * Left empty because this event takes nothing from the parser.
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// no attribute
	}
}
