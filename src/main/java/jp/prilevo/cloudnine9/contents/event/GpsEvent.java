/*
 * Event of type gps holding gps and type values. setAttributes names both attributes to the
 * parser, and the parser's setAttribute callbacks store each matching key and ignore the rest.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class GpsEvent extends AppEvent implements IAttributeHolder
{
	private static final long	serialVersionUID	= 1L;
	public String				gps;
	public String				type;

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.gps;
	}

	public String getGps()
	{
		return gps;
	}

	public String getType()
	{
		return type;
	}

	@Override
	public void setAttributes(ContentParser parser)
	{
		parser.setAttributes(this, "gps", "type");
	}

	@Override
	public void setAttribute(String key, String value)
	{
		if (key.equals("gps"))
		{
			gps = value;
		}
		else if (key.equals("type"))
		{
			type = value;
		}
	}
}
