/*
 * Builds components at parse time into a detached container and, when executed, moves them next to
 * a component already on screen, chosen by the target attribute. execute resolves the target from
 * the parent view and picks the group that receives the new views: the first child container of a
 * scroll or zoom view, or the target's own parent otherwise. It then takes each component out of
 * the container, applies the receiving view's translation, registers it as a child of the receiver
 * and adds it to that group. Moved views are recorded and any hidden ones are made visible at the
 * end.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst.BEHAVIOR_TYPE;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.contents.customview.RelativeLayoutContainer;
import jp.prilevo.cloudnine9.contents.customview.ScrollView;
import jp.prilevo.cloudnine9.contents.customview.ZoomView;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IContentParseExtendable;
import jp.prilevo.cloudnine9.utility.StringUtil;
import jp.prilevo.cloudnine9.utility.ViewUtil;

/**
 * 現在表示されているコンポーネントに指定したコンポーネントを追加するビヘイビア。<br>
 * 既存のコンポーネントのどの要素の子供に追加するかをtarget属性で指定できる。
 *
 */
public class AddComponentsBehavior extends AppBehavior implements IContentParseExtendable {

    private static final long serialVersionUID = 1L;

    private static final String ATTR_NAME_TARGET = "target";

    /**
     * Holds the parsed components until execute moves them out. After one full run it is empty, so
     * a later run moves no components.
     */
    private RelativeLayoutContainer _components;

    /**
     * Every view moved by execute, kept across runs and used for the final visibility pass.
     */
    private List<View> _addedViewList = new ArrayList<View>();

    //================================================
    // コンストラクタ
    //================================================

    public AddComponentsBehavior(){

    }

    //================================================
	// インターフェースの実装メソッド
    //================================================

	@Override
	public void execute() {

        // Nothing was parsed, so there is nothing to add.
        if(_components == null) return;

        // 親ビューを取得
        View targetElement = (View)getParentView();

        // 対象のコンポーネントを取得
        View component = ViewUtil.getTargetView(targetElement, getTarget());
        if(component == null) return;
        // The target must resolve to a custom view that has not been disposed.
        if(!(component instanceof ICustomView)) return;

        ICustomView customView = (ICustomView)component;
        if(customView.isDisposed()) return;

        View addChildView;
        ViewGroup parentView = null;
        // スクロールビュー、ズームビュー、それ以外のViewで処理を分ける
        if(component instanceof ScrollView){
            // Scroll and zoom views hold their content in a first child container, which receives
            // the new components; with no child, the view itself receives them.
            if(customView.getChildren().size() > 0){
                // The cast assumes the first child of a scroll or zoom view is a
                // RelativeLayoutContainer.
                RelativeLayoutContainer relativeLayout = ((RelativeLayoutContainer)customView.getChildren().get(0));
                addChildView = relativeLayout;
                parentView = relativeLayout;
            } else {
                addChildView = component;
                parentView = (ViewGroup)component;
            }
        } else if (component instanceof ZoomView){
            if(customView.getChildren().size() > 0){
                RelativeLayoutContainer relativeLayout = ((RelativeLayoutContainer)customView.getChildren().get(0));
                addChildView = relativeLayout;
                parentView = relativeLayout;
            } else {
                addChildView = component;
                parentView = (ViewGroup)component;
            }
        } else {
            addChildView = component;
            // For other targets the new views are added to the target's parent group, while still
            // being registered as children of the target itself.
            parentView = (ViewGroup)component.getParent();
        }

        // 対象の子供に追加
        ICustomView targetCustomView = (ICustomView)addChildView;

        // The count is read once up front because each pass shrinks the container. With 3 children
        // there are 3 passes.
        int max = _components.getChildCount();
        for (int i = 0; i < max; i++) {

            // 取得した子は毎回コンテナから削除するので常に0番目でよい
            View childView = _components.getChildAt(0);

            if (childView == null) continue;

            // The cast assumes every parsed child is a custom view.
            ICustomView childCustomView = (ICustomView)childView;

            // 解放時に親ビューを再びaddComponentsをしている要素に設定してしまうので一旦入れ替える
            if(_components.equals(childCustomView.getParentView())){
                childCustomView.setParentView(targetCustomView);
            }

            // 要素の親ビューのtranslateを反映する
            layout(childCustomView, targetCustomView);

            // 子ビューとして登録
            targetCustomView.addChildView(childCustomView);

            _components.removeView(childView);
            // The view must leave the container first, since a view may belong to only one parent
            // at a time.
            parentView.addView(childView);

            _addedViewList.add(childView);
        }

        // 再レイアウトを実行
        if(_addedViewList != null){
            for(View view : _addedViewList){
                // Only views that are not visible are changed, and each one's parent is
                // invalidated so the change is redrawn.
                if(view != null && view.getVisibility() != View.VISIBLE){
                    view.setVisibility(View.VISIBLE);
                    ViewUtil.invalidateParent(view);
                }
            }
        }
	}

    /**
     * Runs the child's own layout, then copies the receiver's current translationX and
     * translationY onto it with a zero-duration animator. For example, a receiver at translationX
     * 40 gives the child translationX 40.
     */
    private void layout(ICustomView targetView, ICustomView parentView){
        // レイアウトの実行
        targetView.initLayout();

        // 親ビューの移動量を即時に適用する
        AnimatorSet animset = new AnimatorSet();

        animset.playTogether(ObjectAnimator.ofFloat((View) targetView, "translationX", ViewHelper.getTranslationX((View) parentView)),
                ObjectAnimator.ofFloat((View) targetView, "translationY", ViewHelper.getTranslationY((View) parentView)));

        animset.setDuration(0);
        animset.start();
    }

    /**
     * Parses this element's sub-tree into a fresh container made with this behavior's context and
     * keeps it for execute.
     */
    @Override
	public boolean parse(ContentParser parser, int depth) throws Throwable {

        // 追加対象のコンポーネントを格納するコンテナを生成する
        RelativeLayoutContainer container = new RelativeLayoutContainer(getContext());

        // コンポーネントのパース
        parser.parseComponentWithSubTree(depth, container, container);

        if(container instanceof RelativeLayoutContainer)
            _components = container;

        return true;
	}

	@Override
	public BEHAVIOR_TYPE getBehaviorType() {
		return BEHAVIOR_TYPE.add_components;
	}

    public String target;

    public String getTarget() {
        return target;
    }

    //================================================
    // IContentParseExtendable
    //================================================

    @Override
    public void setAttributes(ContentParser parser) {
        String target = parser.getAttribute(ATTR_NAME_TARGET);
        // The target stays null unless the attribute passes StringUtil.isNotNull.
        if(StringUtil.isNotNull(target)){
            this.target = target;
        }
    }
}
