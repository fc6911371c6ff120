package jp.prilevo.cloudnine9;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and TabSpec run their own code under Robolectric, whose default shadows keep the
 * tabs in a list without adding their indicators to the TabWidget (the tab bar the app styles).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * An empty shadow replaces no method, so TabSpec's own code runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
