/*
 * Event of type more that reads its scroll attribute straight from the parser. It has no getter,
 * so the value is read through the public field.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class MoreEvent extends AppEvent
{
	private static final long	serialVersionUID	= 1L;
	public String				scroll;

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.more;
	}

	@Override
	public void setAttributes(ContentParser parser)
	{
		this.scroll = parser.getAttribute("scroll");
	}
}
