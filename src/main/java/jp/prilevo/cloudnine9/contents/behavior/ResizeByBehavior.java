package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/**
 * コンポーネントリサイズ用動作定義クラス
 * コンポーネントのサイズを指定値分変更する。
 */
public class ResizeByBehavior extends AnimationItemBehavior implements IAttributeHolder {

  /** シリアルバージョンID */
  private static final long serialVersionUID = 1L;

  /** 未設定を示す値 */
  private static final float UNSET_SIZE = -99999;

  /** リサイズする幅 */
  public float width;

  /** リサイズする高さ */
  public float height;

  /** 幅属性 */
  private static final String ATTR_NAME_WIDTH = "width";

  /** 高さ属性 */
  private static final String ATTR_NAME_HEIGHT = "height";

  /** ターゲット属性 */
  private static final String ATTR_NAME_TARGET = "target";

  /** 属性保持用配列 */
  private static final String[] ATTR_SET = {ATTR_NAME_WIDTH, ATTR_NAME_HEIGHT,
      ATTR_NAME_TARGET};

  /**
   * Scales are computed against the unscaled size because scaleX and scaleY multiply the layout
   * size. For example, width 100 at scale 1.5 is 150 shown; width="50" gives 200/100, which is
   * scale 2.0.
   */
  @Override
  public List<Animator> createAnimator(View targetView) {
    List<Animator> animatorList = new ArrayList<Animator>();
    float width = targetView.getWidth() * ViewHelper.getScaleX(targetView);
    float height = targetView.getHeight() * ViewHelper.getScaleY(targetView);

    // This class adds the value instead of replacing it, so an unset width or height adds 0 and
    // keeps that size.
    float to_width = getWidth(0);
    float to_height = getHeight(0);

    // A view with zero layout width or height divides by zero here and produces an infinite or NaN
    // scale.
    float scaleX = (float) ((double) (width + to_width) / targetView.getWidth());
    float scaleY = (float) ((double) (height + to_height) / targetView.getHeight());

    ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(targetView, "scaleX", scaleX);
    // Pivot 0 anchors the top-left corner, so the view grows right and down.
    ObjectAnimator animatorPivotX = ObjectAnimator.ofFloat(targetView, "pivotX", 0);
    animatorList.add(animatorScaleX);
    animatorList.add(animatorPivotX);

    ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(targetView, "scaleY", scaleY);
    ObjectAnimator animatorPivotY = ObjectAnimator.ofFloat(targetView, "pivotY", 0);
    animatorList.add(animatorScaleY);
    animatorList.add(animatorPivotY);

    return animatorList;
  }

  @Override
  protected boolean isAffectChildren() {
    return false;
  }

  @Override
  public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
    return EnumConst.BEHAVIOR_TYPE.resize_by;
  }

  /**
   * リサイズする幅を取得する。
   * 未設定の場合はdefaultValueを返す。
   * @param defaultValue 未設定の場合の幅
   * @return
   */
  public float getWidth(float defaultValue) {
    // UNSET_SIZE is the default that setAttribute stores when the attribute value
    // cannot be converted. Any other value, including 0 or a negative number, is used as given.
    if (width != UNSET_SIZE) {
      return width;
    }
    return defaultValue;
  }

  /**
   * リサイズする高さを取得する。
   * 未設定の場合はdefaultValueを返す。
   * @param defaultValue 未設定の場合の高さ
   * @return
   */
  public float getHeight(float defaultValue) {
    if (height != UNSET_SIZE) {
      return height;
    }
    return defaultValue;
  }

  @Override
  public void setAttribute(String attrName, String attrValue) {
    if (attrName.equals(ATTR_NAME_WIDTH)) {
      this.width = ContentParser
          .convertAttributeFloat(attrValue, UNSET_SIZE, true);

    } else if (attrName.equals(ATTR_NAME_HEIGHT)) {
      this.height = ContentParser
          .convertAttributeFloat(attrValue, UNSET_SIZE, true);

    } else if (attrName.equals(ATTR_NAME_TARGET)) {
      this.target = attrValue;
    }
  }

  @Override
  public void setAttributes(ContentParser parser) {

    parser.setAttributes(this, ATTR_SET);
  }
}
