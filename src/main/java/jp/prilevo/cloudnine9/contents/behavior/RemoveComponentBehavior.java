/*
 * Hides a component instead of removing it. execute looks up the view named by the target
 * attribute, starting from the parent view. It then sets that view to INVISIBLE, and for custom
 * views it does the same to each descendant returned by getChildren. Because the views are
 * INVISIBLE rather than GONE, they keep their space in the layout.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * コンポーネント削除用動作定義クラス
 */
public class RemoveComponentBehavior extends AppBehavior {

  /** シリアルバージョンID */
  private static final long serialVersionUID = 1L;

  /** タグ名属性 */
  private static final String ATTR_NAME_TARGET = "target";

  /** コンポーネントタグ名 */
  public String target;

  @Override
  public void execute() {

    View sourceView = (View) this.getParentView();

    // If no view matches the target tag name, the behavior does nothing.
    View targetView = ViewUtil.getTargetView(sourceView, getTarget());

    if (targetView == null) {
      return;
    }
    // ビューは削除せず、非表示にする
    setVisibilityInvisible(targetView);
  }

  /**
   * コンポーネントを非表示に設定する。
   * @param targetView 非表示にするコンポーネント
   */
  private void setVisibilityInvisible(View targetView) {

    if (targetView == null) {
      return;
    }

    targetView.setVisibility(View.INVISIBLE);
    // The parent is invalidated too, so the area the view covered is redrawn.
    targetView.invalidate();
    ((View) targetView.getParent()).invalidate();

    if (targetView instanceof ICustomView) {

      List<ICustomView> children = (((ICustomView) targetView).getChildren());
      if (children != null) {

        // Each child goes through this same method, so nested custom views are hidden at every
        // depth.
        for (ICustomView child : children) {
          // 再帰呼び出し
          setVisibilityInvisible((View) child);
        }
      }
    }
  }

  @Override
  public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
    return EnumConst.BEHAVIOR_TYPE.remove_component;
  }

  /**
   * コンポーネントタグ名を取得する。
   * @return コンポーネントタグ名
   */
  public String getTarget() {
    return this.target;
  }

  @Override
  public void setAttributes(ContentParser parser) {
    this.target = parser.getAttribute(ATTR_NAME_TARGET);
  }
}
