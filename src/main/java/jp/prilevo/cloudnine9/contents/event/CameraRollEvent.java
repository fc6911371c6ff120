/*
 * Event of type cameraroll that reads its cameraroll attribute straight from the parser.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class CameraRollEvent extends AppEvent
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * This field hides AppEvent.event, so code holding a CameraRollEvent reference sees this field
	 * and not the inherited one.
	 */
	public String				event;
	public String				cameraroll;

	
	@Override
	public EnumConst.EVENT_TYPE getEventType()
	{
		return EnumConst.EVENT_TYPE.cameraroll;
	}

	public String getCameraroll()
	{
		return cameraroll;
	}

	@Override
	public void setAttributes(ContentParser parser)
	{
		this.cameraroll = parser.getAttribute("cameraroll");
	}
}
