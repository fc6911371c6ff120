/*
 * Moves input focus to the view named by the tag's target attribute and, if the view accepts
 * focus, shows the soft keyboard for it after a short delay. The target is searched under the
 * parent view, and a missing or unfocusable target is only logged. Execute never notifies the
 * listener.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.prilevo.cloudnine9.activity.FrameFragmentActivity;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * フォーカス設定アクション Behavior
 * 
 */
public class FocusBehavior extends AppBehavior {

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;

	/** 属性:target*/
	private static final String ATTR_NAME_TARGET = "target";
	
	/** リソースID */
	public String target;

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.focus;
	}
	
	@Override
	public void setAttributes(ContentParser cp) {
		// 属性設定
		target = cp.getAttribute(ATTR_NAME_TARGET);
	}
	
	/**
	 * @return target
	 */
	public String getTarget() {
		return target;
	}
	
	@Override
	public void execute() {
		
		// 基準となるレイアウト
		final View baseView = (View) getParentView();
		
		// 対象の要素
		final View targetView = ViewUtil.getTargetView(baseView, this.getTarget());
		if (null != targetView){
		
			// フォーカスを設定
			if (targetView.requestFocus()) {
				//キーボードを表示
				targetView.postDelayed(new Runnable() {
					public void run() {
						// This runs 200 ms later on the view's message queue. The cast requires
						// the context to be a FrameFragmentActivity, and a null InputMethodManager
						// simply skips showing the keyboard.
						InputMethodManager imm = ((FrameFragmentActivity)getContext()).getInputMethodManager();
						if (imm != null) {
					        imm.showSoftInput(targetView, 0);
						}
					}
				}, 200);
			} else {
				Log.e(getClass().getSimpleName(),String.format("フォーカスの設定に失敗(理由:対象のコンポーネント(%s)がフォーカス設定不可)", this.getTarget()));
			}
		}else{
			Log.e(getClass().getSimpleName(),String.format("フォーカスの設定に失敗(理由:対象のコンポーネント(%s)が見つからない)", this.getTarget()));
		}
	}
}
