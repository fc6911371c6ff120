/*
 * Event of type animation whose only value comes straight from the parser's animation attribute
 * during setAttributes, with no callback through setAttribute.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class AnimationEvent extends AppEvent
{
	private static final long	serialVersionUID	= 1L;
	public String				animation;

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.animation;
	}

	public String getAnimation()
	{
		return animation;
	}

	@Override
	public void setAttributes(ContentParser parser)
	{
		this.animation = parser.getAttribute("animation");
	}
}
