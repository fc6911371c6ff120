/*
 * Animates a component's opacity from its current alpha to the parsed to value, as one item of an
 * animation. createAnimator returns the alpha animator, plus a second animator on the boxAlpha
 * property when the target is a BoxView. It also ties visibility to the end values: a hidden view
 * is shown when fading toward a positive value, and a view faded to exactly zero is hidden.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst.BEHAVIOR_TYPE;
import jp.prilevo.cloudnine9.contents.customview.BoxView;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

/**
 * コンポーネントの透過度を変更するビヘイビア。<br>
 * Webコンテンツにおける、opacity(CSS)の代替ビヘイビア。
 *
 */
public class AlphaBehavior extends AnimationItemBehavior implements IAttributeHolder {

    private static final long serialVersionUID = 1L;

    /** アニメーションのプロパティ名*/
    private static final String ALPHA_PROPERTY_NAME = "alpha";

    /** Xml Attribute Name*/
    private static final String ATTR_NAME_TO = "to";
    private static final String ATTR_NAME_TARGET = "target";

    private static final String[] ATTR_SET = new String[]{
            ATTR_NAME_TO,
            ATTR_NAME_TARGET
    };

	//================================================
	// コンストラクタ
    //================================================

    public AlphaBehavior(){

    }

    //================================================
	// インターフェースの実装メソッド
    //================================================

	@Override
	public List<Animator> createAnimator(final View targetView) {

        List<Animator> list = new ArrayList<Animator>();

        // 実行処理
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(targetView, ALPHA_PROPERTY_NAME, ViewHelper.getAlpha(targetView), to);
        list.add(alphaAnimator);

        if(targetView instanceof BoxView){
            // Both animators start from the view's current alpha, so the box alpha is driven over
            // the same range as the view alpha.
            ObjectAnimator boxAlphaAnimator = ObjectAnimator.ofFloat(targetView, "boxAlpha", ViewHelper.getAlpha(targetView), to);
            list.add(boxAlphaAnimator);
        }

        // The listener sits only on the main alpha animator, so visibility changes happen once per
        // run, even for a BoxView.
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                // For example, fading an INVISIBLE view to 0.5 makes it visible first so the
                // fade-in can be seen. A GONE view is left as it is.
                if(to > 0.0f && targetView.getVisibility() == View.INVISIBLE){
                    targetView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The comparison is exact: to of 0.0 hides the view at the end, while a value such
                // as 0.01 leaves it visible.
                if(to == 0.0f && targetView.getVisibility() == View.VISIBLE){
                    // 完全透過になったビューは非表示にする
                    targetView.clearAnimation();
                    targetView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        return list;
	}

    @Override
	public BEHAVIOR_TYPE getBehaviorType() {
		return BEHAVIOR_TYPE.change_text;
	}

    //================================================
    // フィールド情報のgetter/setter
    //================================================

    /**
     * 透過度をパースするフィールド<br>
     * Webコンテンツにおける、opacity(CSS)と同様、0で完全透過、1で完全不透過となる。
     */
    public float to;

    public float getTo() {
        return to;
    }

    //================================================
    // IAttributeHolder
    //================================================

    @Override
    public void setAttributes(ContentParser parser) {
        parser.setAttributes(this, ATTR_SET);
    }

    @Override
    public void setAttribute(String attrName, String attrValue) {

        if(attrName.equals(ATTR_NAME_TO)){
            this.to = ContentParser.convertAttributeFloat(attrValue, 0F, false);
        } else if(attrName.equals(ATTR_NAME_TARGET)){
            // target is the inherited field the parent behavior uses to find the view.
            this.target = attrValue;
        }
    }

    @Override
    protected boolean isAffectChildren(){
        return true;
    }
}
