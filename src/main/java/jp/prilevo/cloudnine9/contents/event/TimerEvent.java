/*
 * Represents the timer event of a Behavior, reporting its type as timer and reading its single
 * timer attribute from the parser.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

/** Behavior の timer タグに対応するイベントです。 */
public class TimerEvent extends AppEvent {
	private static final long serialVersionUID = 1L;

	/** timer 属性の値 */
	public String timer;


	@Override
	public EnumConst.EVENT_TYPE getEventType() {
		return EnumConst.EVENT_TYPE.timer;
	}


	@Override
	public void setAttributes(ContentParser parser) {
		// Kept as raw text; it is not converted to a number here.
		timer = parser.getAttribute("timer");
	}
}
