/*
 * Event of type changed with no attributes of its own; setAttributes does nothing, so only the
 * inherited fields carry data.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class ChangedEvent extends AppEvent
{
	private static final long	serialVersionUID	= 1L;

	@Override
	public void setAttributes(ContentParser parser)
	{
	}

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.changed;
	}
}
