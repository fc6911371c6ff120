/*
 * Event of type datepicker that reads its datepicker attribute straight from the parser. It has no
 * getter, so the value is read through the public field.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class DatepickerEvent extends AppEvent
{
	private static final long	serialVersionUID	= 1L;
	public String				datepicker;

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.datepicker;
	}

	@Override
	public void setAttributes(ContentParser parser)
	{
		this.datepicker = parser.getAttribute("datepicker");
	}
}
