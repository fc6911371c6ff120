/*
 * Event of type alert carrying alert and button values. setAttributes hands the two attribute
 * names to the parser, which calls back into setAttribute; that method stores a matching key and
 * ignores the rest.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class AlertEvent extends AppEvent implements IAttributeHolder
{
	private static final long	serialVersionUID	= 1L;
	public String				alert;
	public String				button;

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.alert;
	}

	public String getAlert()
	{
		return alert;
	}

	public String getButton()
	{
		return button;
	}

	@Override
	public void setAttribute(String key, String value)
	{
		if(key.equals("alert"))
		{
			alert = value;
		}
		else if (key.equals("button"))
		{
			button = value;
		}
	}

	@Override
	public void setAttributes(ContentParser parser)
	{
		parser.setAttributes(this, "alert", "button");
	}
}
