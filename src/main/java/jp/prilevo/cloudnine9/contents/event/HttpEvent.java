/*
 * Event of type http holding http and type values. setAttributes lists both names for the parser,
 * which calls setAttribute for them; that method stores a matching key and ignores any other.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class HttpEvent extends AppEvent implements IAttributeHolder
{
	private static final long	serialVersionUID	= 1L;
	public String				http;
	public String				type;

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.http;
	}

	public String getHttp()
	{
		return http;
	}

	public String getType()
	{
		return type;
	}

	@Override
	public void setAttribute(String key, String value)
	{
		if (key.equals("http"))
		{
			http = value;
		}
		else if (key.equals("type"))
		{
			type = value;
		}
	}

	@Override
	public void setAttributes(ContentParser parser)
	{
		parser.setAttributes(this, "http", "type");
	}
}
