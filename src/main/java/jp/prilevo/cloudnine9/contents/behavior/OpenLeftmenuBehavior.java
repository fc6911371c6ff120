/*
 * Toggles the side menu of the hosting activity, then reports the behavior as finished so the
 * event queue can move on.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.content.Context;

import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class OpenLeftmenuBehavior extends AppBehavior {
	private static final long serialVersionUID = 1L;

	@Override
	public void execute() {
		// change_sideを実行する
		Context context = getContext();

		if (context != null) {
			// A context that is not a FrameFragmentActivity is skipped silently, but the end is
			// still reported.
			if (context instanceof FrameFragmentActivity) {
				((FrameFragmentActivity)context).onChangeSideMenu();
			}
		}

		// ビヘイビア終了を通知する。(イベント実行キューの待機状態を解除する)
		if (listener != null) {
			listener.endBehavior(null, getBehaviorType(), null);
		}
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.change_tab;
	}

	/**
	 * No attributes are read, so parsing leaves this behavior unchanged.
	 */
	@Override
	public void setAttributes(ContentParser parser) {
		// dummy
	}
}
