/*
 * Event of type actionsheet that carries actionsheet and button values. setAttributes asks the
 * parser to feed those two named attributes back through setAttribute, which stores each by key
 * and ignores any other key.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class ActionsheetEvent extends AppEvent implements IAttributeHolder
{
	private static final long	serialVersionUID	= 1L;
	public String				actionsheet;
	public String				button;

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.actionsheet;
	}

	public String getActionsheet()
	{
		return actionsheet;
	}

	public String getButton()
	{
		return button;
	}

	@Override
	public void setAttributes(ContentParser parser)
	{
		parser.setAttributes(this, "actionsheet", "button");
	}

	@Override
	public void setAttribute(String key, String value)
	{
		// Keys are compared with equals on the key, so a null key throws NullPointerException.
		if (key.equals("actionsheet"))
		{
			actionsheet = value;
		}
		else if (key.equals("button"))
		{
			button = value;
		}
	}
}
