/*
 * Event of type reader that stores the reader attribute. The parser feeds it back through
 * setAttribute, which keeps only the reader key; the getter is named getBarReader.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class BarReaderEvent extends AppEvent implements IAttributeHolder
{
	private static final long	serialVersionUID	= 1L;
	public String				reader;

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.reader;
	}

	public String getBarReader()
	{
		return reader;
	}

	@Override
	public void setAttribute(String key, String value)
	{
		if(key.equals("reader"))
		{
			reader = value;
		}
	}

	@Override
	public void setAttributes(ContentParser parser)
	{
		parser.setAttributes(this, "reader");
	}
}
