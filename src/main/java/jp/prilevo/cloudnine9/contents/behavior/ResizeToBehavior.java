/*
 * Animates a component to an absolute width and height by scaling it, not by changing its layout
 * size. createAnimator takes the view's current size, or the custom view's base info when the view
 * reports 0. It turns the target size into scaleX and scaleY factors with the pivot at the
 * top-left corner. setAttribute stores width, height and target, and an unset or unconvertible
 * size keeps that axis at its current displayed size.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/**
 * コンポーネントリサイズ用動作定義クラス
 * コンポーネントのサイズを指定値にする。
 */
public class ResizeToBehavior extends AnimationItemBehavior implements IAttributeHolder {

  /** シリアルバージョンID */
  private static final long serialVersionUID = 1L;

  /** 未設定を示す値 */
  private static final float UNSET_SIZE = -99999;

  /** リサイズ後の幅 */
  public float width = UNSET_SIZE;

  /** リサイズ後の高さ */
  public float height = UNSET_SIZE;

  /** 幅属性 */
  private static final String ATTR_NAME_WIDTH = "width";

  /** 高さ属性 */
  private static final String ATTR_NAME_HEIGHT = "height";

  /** ターゲット属性 */
  private static final String ATTR_NAME_TARGET = "target";

  /** 属性保持用配列 */
  private static final String[] ATTR_SET = {ATTR_NAME_WIDTH, ATTR_NAME_HEIGHT,
    ATTR_NAME_TARGET};

  @Override
  public List<Animator> createAnimator(View targetView) {
    List<Animator> animatorList = new ArrayList<Animator>();
    int originWidth = 0;

    // 幅が0の場合はbaseInfoから幅を取得する。
    if (targetView.getWidth() == 0) {
      // When the view reports a width of 0, the base info width is used instead, so here the view
      // must implement ICustomView or the cast fails.
      originWidth = ((ICustomView) targetView).getBaseInfo().getWidth();
    } else {
      originWidth = targetView.getWidth();
    }

    int originHeight = 0;
    if (targetView.getHeight() == 0) {
      originHeight = ((ICustomView) targetView).getBaseInfo().getHeight();
    } else {
      originHeight = targetView.getHeight();
    }

    // The displayed size is the unscaled size times the scale already applied, e.g. a 200 px view
    // at scaleX 1.5 shows as 300 px.
    float width = originWidth * ViewHelper.getScaleX(targetView);
    float height = originHeight * ViewHelper.getScaleY(targetView);

    // An unset size falls back to the displayed size, which gives back the current scale and
    // leaves that axis unchanged.
    float to_width = getWidth(width);
    float to_height = getHeight(height);

    // The scale is relative to the unscaled size, so a target width of 100 on a 200 px view gives
    // scaleX 0.5 whatever the earlier scale was.
    float scaleX = (float) ((double) to_width / originWidth);
    float scaleY = (float) ((double) to_height / originHeight);

    ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(targetView, "scaleX", scaleX);
    // Pivot 0 anchors the top-left corner, so the view grows or shrinks toward the right and
    // downward.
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
    return EnumConst.BEHAVIOR_TYPE.resize_to;
  }

  /**
   * リサイズする幅を取得する。
   * 未設定の場合はリサイズ前の幅を返す。
   * @param defaultValue リサイズ前の幅
   * @return
   */
  public float getWidth(float defaultValue) {
    // Any value other than UNSET_SIZE is returned as given, including 0 or a negative number; a
    // width of 0 animates scaleX to 0.
    if (width != UNSET_SIZE) {
      return width;
    }
    return defaultValue;
  }

  /**
   * リサイズする高さを取得する。
   * 未設定の場合はリサイズ前の高さを返す。
   * @param defaultValue リサイズ前の高さ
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
      // An attribute value that cannot be converted is stored as UNSET_SIZE, so it acts like a
      // missing attribute.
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
