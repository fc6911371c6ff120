/*
 * Represents the event raised when a URL is about to load, holding four raw string attributes:
 * webview, url, show and load. The parser receives this object as an attribute holder, and the
 * values land in the public fields through setAttribute.
 */
package jp.prilevo.cloudnine9.contents.event;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/** URL がロードされるときに実行するイベントです。 */
public class WillLoadUrlEvent extends AppEvent implements IAttributeHolder {
	private static final long serialVersionUID = 1L;

	public String webview;
	public String url;
	public String show;
	public String load;


	public String getWebview() {
		return webview;
	}


	public String getUrl() {
		return url;
	}


	public String getShow() {
		return show;
	}


	public String getLoad() {
		return load;
	}


	@Override
	public EnumConst.EVENT_TYPE getEventType() {
		return EnumConst.EVENT_TYPE.willloadurl;
	}


	@Override
	public void setAttributes(ContentParser parser) {
		// Passes this holder with exactly the four names that setAttribute accepts.
		parser.setAttributes(this, "webview", "url", "show", "load");
	}


	@Override
	public void setAttribute(String key, String value) {
		// Keys are matched case-sensitively, and any other key is ignored.
		if (key.equals("webview"))
			this.webview = value;
		else if (key.equals("url"))
			this.url = value;
		else if (key.equals("show"))
			this.show = value;
		else if (key.equals("load"))
			this.load = value;
	}
}
