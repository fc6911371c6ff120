/*
 * Event of type facebook holding facebook and type values. setAttributes passes both names to the
 * parser, which calls back into setAttribute; that method stores a matching key and ignores
 * others.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class FacebookEvent extends AppEvent implements IAttributeHolder
{
	private static final long	serialVersionUID	= 1L;
	public String				facebook;
	public String				type;

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.facebook;
	}

	public String getFacebook()
	{
		return this.facebook;
	}

	public String getType()
	{
		return type;
	}

	@Override
	public void setAttribute(String key, String value)
	{
		if(key.equals("facebook"))
		{
			facebook = value;
		}
		else if(key.equals("type"))
		{
			type = value;
		}
	}

	@Override
	public void setAttributes(ContentParser parser)
	{
		parser.setAttributes(this, "facebook", "type");
	}
}
