/*
 * Opens the resolved url in whatever app handles ACTION_VIEW, then reports the behavior as
 * finished.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.logic.BindParamManager;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.StringUtil;

public class OpenSafariBehavior extends AppBehavior {
	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_URL = "url";

	public String url;

	@Override
	public void execute() {
		// When StringUtil.isNotNull rejects the url, no intent is sent, but the end is still
		// reported below.
		if (StringUtil.isNotNull(getUrl())) {
    		Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse(getUrl()));
    		// With no handler for ACTION_VIEW nothing opens; the end below is reported all the same.
    		try {
    			getContext().startActivity(i);
    		} catch (ActivityNotFoundException e) {
    			Log.e(getClass().getSimpleName(), "URLを開けるアプリがありません。", e);
    		}
		}

		if (listener != null) {
			listener.endBehavior(null, getBehaviorType(), null);
		}
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.open_safari;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		// The url is read straight from the parser here, not delivered through setAttribute.
		url = parser.getAttribute(ATTR_NAME_URL);
	}

	public String getUrl() {
		// Replacement runs on each call, so execute resolves the placeholders twice: once for the
		// check and once for the intent.
		return BindParamManager.replace(url);
	}
}
