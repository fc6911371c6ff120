/*
 * Carries a recursion depth, starting at 1, for IViewProcessor callbacks; getInstance returns null
 * unless DebugConfig.isDebugView is set, so callers must allow for null.
 */
package jp.prilevo.cloudnine9.utility;

import jp.prilevo.cloudnine9.constants.DebugConfig;

public class RecursiveContext implements Cloneable {

	public int depth = 1;

	public static RecursiveContext getInstance() {
		if(DebugConfig.isDebugView) {
			return new RecursiveContext();
		}
		else {
			return null;
		}
	}

	@Override
	protected RecursiveContext clone() {
		try {
			return (RecursiveContext) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

}
