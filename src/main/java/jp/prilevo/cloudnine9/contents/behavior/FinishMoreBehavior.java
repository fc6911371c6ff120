/*
 * Handles the finish_more tag: it reads a target id from the parsed tag, looks that view up under
 * the parent view, and, if it is a ScrollView, tells it to end its load-more state. The listener
 * is told the behavior ended whether or not the target was found or was a ScrollView.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.ScrollView;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * 「更に読み込み」の終了動作。<br>
 * [<finish_more>]タグのBehavior。<br>
 * 「更に読み込み」の状態を初期化する。<br>
 * 
 */
public class FinishMoreBehavior extends AppBehavior {

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;
	
	/** 属性:target*/
	private static final String ATTR_NAME_TARGET = "target";

	/** 操作対象のID */	
	public String target;

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.finish_more;
	}
	
	@Override
	public void setAttributes(ContentParser cp) {
		// 属性設定
		target = cp.getAttribute(ATTR_NAME_TARGET);
	}
	
	public String getTarget() {
		return target;
	}

	@Override
	public void execute() {
	
		// 表示対象のレイアウト
		View baseView = (View) getParentView();
		
		View targetView = ViewUtil.getTargetView(baseView, getTarget());
		
		// ターゲットが存在した場合
		if (targetView != null) {
			// 「更に読み込む」系のワークチェック
			if (targetView instanceof ScrollView) {
				((ScrollView)targetView).finishMore();
			}
		}
		
		/**
		 * Behavior終了
		 */
		if(this.listener != null){
			// Null event type and callback info are passed because there is no success or error
			// result to report.
			this.listener.endBehavior(null, getBehaviorType(), null);
		}
	}
}
