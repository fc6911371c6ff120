/*
 * Serializable base for all content events. Each concrete subclass names its EVENT_TYPE and fills
 * its own fields from a ContentParser. The base holds the component id, the event string and the
 * behaviors attached to the event.
 */
package jp.prilevo.cloudnine9.contents.event;

import java.io.Serializable;
import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.behavior.AppBehavior;
import jp.prilevo.cloudnine9.parser.ContentParser;

public abstract class AppEvent implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public Integer				componentInsideId;
	public String				event;
	/**
	 * Null until setBehaviors is called; the list is stored and returned by reference.
	 */
	private List<AppBehavior>	behaviors;

	public abstract EnumConst.EVENT_TYPE getEventType();

	public List<AppBehavior> getBehaviors()
	{
		return behaviors;
	}

	public void setBehaviors(List<AppBehavior> behaviors)
	{
		this.behaviors = behaviors;
	}

	public abstract void setAttributes(ContentParser parser);
}
