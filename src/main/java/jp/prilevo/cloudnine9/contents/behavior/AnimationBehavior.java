/*
 * Runs a group of parsed animation items as one behavior and reports completion once. At parse
 * time the child items are built against the parent view. At execute time each item's animators
 * are merged into one AnimatorSet per target view, and each set gets the optional duration and
 * delay converted from seconds to milliseconds before all sets start. A listener on each set
 * counts finished sets, and when the count reaches the number of views the delegate gets an
 * animation end callback carrying this behavior's id.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.util.Log;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.prilevo.cloudnine9.constants.EnumConst.BEHAVIOR_TYPE;
import jp.prilevo.cloudnine9.constants.EnumConst.EVENT_TYPE;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;
import jp.prilevo.cloudnine9.parser.IContentParseExtendable;

/**
 * アニメーションの実行を行うビヘイビア。<br>
 * 対象ビューごとにアニメーターをまとめて実行し、<br>
 * 全てのアニメーションが終了した時点で終了を通知する。
 *
 */
public class AnimationBehavior extends AppBehavior implements IContentParseExtendable, IAttributeHolder {

    private static final long serialVersionUID = 1L;

    private static final String ATTR_NAME_ID = "id";
    private static final String ATTR_NAME_DURATION = "duration";
    private static final String ATTR_NAME_DELAY = "delay";
    private static final String ATTR_NAME_OPTIONS = "options";

    private static final String[] ATTR_SET = {
            ATTR_NAME_ID,
            ATTR_NAME_DURATION,
            ATTR_NAME_DELAY,
            ATTR_NAME_OPTIONS
    };

	//================================================
	// コンストラクタ
    //================================================

	public AnimationBehavior(){

	}

    //================================================
    // インターフェースの実装メソッド
    //================================================

	@Override
	public void execute() {

        // With no parsed items it logs a warning and returns without starting anything or sending
        // a callback.
        List<AnimationItemBehavior> list = _animList;
        if(list == null){
            Log.w(this.getClass().getSimpleName(), "アニメーターが設定されていません。");
            return;
        }

        // 実行対象のビューごとにAnimatorSetを格納
        HashMap<View, AnimatorSet> map = new HashMap<View, AnimatorSet>();

        for(AnimationItemBehavior item : list){

            View targetView = item.getTargetView();
            // Items whose target view cannot be found, or that produce no animators, are skipped.
            if(targetView == null) continue;

            List<Animator> animatorList = item.createAnimatorAll(targetView);
            if(animatorList == null) continue;

            // アニメーションのマージ処理
            putAnimator(map, targetView, animatorList);
        }

        // When nothing is left to animate, no set starts and no end callback is sent.
        if(map.size() <= 0) return;

        // コールバック用のカウント
        Set<View> keySet = map.keySet();
        // The end callback fires only once all per-view sets have finished; both counts start
        // again on each run.
        animCount = keySet.size();
        animEndCount = 0;

        for(View view : keySet){
            // HashMap iteration order is unspecified, so the sets start in no particular order.
            AnimatorSet animatorSet = map.get(view);
            setAddedInfo(view, animatorSet);

            animatorSet.start();
        }
    }

    /**
     * マージを行いつつAnimatorを格納
     * @param map 格納先
     * @param component アニメーション対象のコンポーネント
     * @param animList 格納するアニメーション達
     */
    private void putAnimator(HashMap<View, AnimatorSet> map, View component, List<Animator> animList){

        if(map == null || component == null || animList == null) return;

        AnimatorSet animatorSet = map.get(component);

        // The first item for a view creates its set. Later items for the same view are added to
        // that set with another playTogether call.
        if(animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animList);

            map.put(component, animatorSet);
        } else {
            animatorSet.playTogether(animList);
        }
    }

    /**
     * アニメーターの付加情報を設定する。
     * @param component アニメーションの対象になるコンポーネント
     * @param anim 追加情報を追加するアニメーター
     */
    private void setAddedInfo(final View component, Animator anim){

        if(anim == null) return;

        // 未定義値でない場合のみ再生時間と遅延を設定する（秒→ミリ秒）
        if(this.duration != -99999.0F)
            anim.setDuration((long) (duration * 1000));
        // For example, duration 1.5 gives 1500 ms and delay 0.25 gives 250 ms. The long cast drops
        // fractions of a millisecond.
        if(this.delay != -99999.0F)
            anim.setStartDelay((long) (delay * 1000));

        anim.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners from every set share these counters. With three target views, for
                // example, animCount is 3 and the delegate is called only on the third end.
                animEndCount++;

                // listener is the inherited delegate. When it is null, finishes are still counted
                // but not reported.
                if(listener != null && animCount == animEndCount){
                    CallBackInfo info = new CallBackInfo();
                    // animationId is the field EventManager compares against an animation event's
                    // identifier when it matches callbacks.
                    info.animationId = AnimationBehavior.this.getId();
                    listener.endBehavior(EVENT_TYPE.animation, AnimationBehavior.this.getBehaviorType(), info);
                }
            }
        });
    }

    @Override
	public boolean parse(ContentParser parser, int depth) throws Throwable {

        // アニメーションビヘイビア解析
        _animList = parser.parseAnimationItem(depth, getParentView());

        return true;
	}

    @Override
	public BEHAVIOR_TYPE getBehaviorType() {
		return BEHAVIOR_TYPE.animation;
	}

	//================================================
    // フィールド情報のgetter/setter
    //================================================

    /**
     * アニメーションのID
     */
    public String id;
    /**
     * -99999 marks duration and delay as unset, so the AnimatorSet keeps its own defaults until an
     * attribute replaces them.
     */
    public float duration = -99999.0F;
    public float delay = -99999.0F;
    public String options;

    public String getId(){
        return this.id;
    }

    public float getDuration(){
        return this.duration;
    }

    public float getDelay(){
        return this.delay;
    }

    public String getOptions(){
        return this.options;
    }

	//================================================
    // フィールド
    //================================================

    /** 実行対象のアニメーターの要素表示 */
    public List<AnimationItemBehavior> _animList;

    /** 実行待ちのコールバックカウント */
    private int animCount = 0;

    /** 終了したアニメーションのカウント*/
    private int animEndCount = 0;

	//================================================
    // IAttributeHolder
    //================================================

    @Override
    public void setAttributes(ContentParser parser){
        parser.setAttributes(this, ATTR_SET);
    }

    @Override
    public void setAttribute(String attrName, String attrValue) {

        if(attrName.equals(ATTR_NAME_ID)){
            this.id = attrValue;
        } else if(attrName.equals(ATTR_NAME_DURATION)){
            this.duration = ContentParser.convertAttributeFloat(attrValue, 0F, false);
        } else if(attrName.equals(ATTR_NAME_DELAY)){
            this.delay = ContentParser.convertAttributeFloat(attrValue, 0F, false);
        } else if(attrName.equals(ATTR_NAME_OPTIONS)){
            this.options = attrValue;
        }
    }
}
