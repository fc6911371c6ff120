/*
 * Base for behaviors that apply property changes through animators to a view found by its target
 * id under the parent view. execute looks the view up and gets the animators from
 * createAnimatorAll, which asks the subclass through createAnimator. It plays them together with
 * zero duration, so the end values take effect at once rather than over time. When
 * isAffectChildren is true, animators for the descendants reached without passing through an
 * AppRelativeLayout are appended. postCreateAnimator runs after the list is built, as a hook for
 * subclasses.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.util.Log;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

import jp.prilevo.cloudnine9.contents.customview.AppRelativeLayout;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.utility.ViewUtil;

public abstract class AnimationItemBehavior extends AppBehavior {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;

	// ===========================================================
	// Fields
	// ===========================================================
	public String target;

	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public String getTarget() {
		return target;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void execute() {
		View view = getTargetView();
		if (view == null) {
			return;
		}

		AnimatorSet set = new AnimatorSet();
		set.playTogether(createAnimatorAll(view));
		// A duration of 0 on the set overrides each child animator's own duration, so the set
		// jumps straight to its end values.
		set.setDuration(0);
		set.start();
	}

	public List<Animator> createAnimatorAll(View view) {
		List<Animator> list = createAnimator(view);
		if (list == null) {
			Log.w(getClass().getSimpleName(), "アニメーターが設定されていません。");
			return null;
		}

		// The cast to ICustomView requires the target view to implement it whenever children are
		// affected.
		if (isAffectChildren()) {
			List<Animator> childAnimatorList = createChildAnimator((ICustomView) view);
			if (childAnimatorList != null && !childAnimatorList.isEmpty()) {
				list.addAll(childAnimatorList);
			}
		}

		// Runs once per createAnimatorAll call, after every animator is collected, descendants'
		// included; the base version does nothing.
		postCreateAnimator();

		return list;
	}

	/**
	 * Depth-first walk in which each child's own animators come before those of its descendants,
	 * and an AppRelativeLayout child is skipped along with its whole subtree. Example: children
	 * [A, L, B], where L is an AppRelativeLayout and A has a child A1, give animators in the order
	 * A, A1, B. A null children list yields an empty list rather than null.
	 */
	private List<Animator> createChildAnimator(ICustomView view) {
		List<Animator> listStack = new ArrayList<Animator>();
		List<ICustomView> childrenList = view.getChildren();
		if (childrenList == null) {
			return listStack;
		}

		for (ICustomView v : childrenList) {
			if (v instanceof AppRelativeLayout) {
				continue;
			}

			List<Animator> list = createAnimator((View) v);
			if (list != null && !list.isEmpty()) {
				listStack.addAll(list);
			}

			List<Animator> descendantList = createChildAnimator(v);
			if (descendantList != null && !descendantList.isEmpty()) {
				listStack.addAll(descendantList);
			}
		}
		return listStack;
	}

	/**
	 * parentViewExists throws when no parent view is set, so the null return only covers a target
	 * id that cannot be found.
	 */
	public View getTargetView() {
		if (!parentViewExists()) {
			return null;
		}

		View v = ViewUtil.getTargetView((View) getParentView(), getTarget());
		if (v == null) {
			Log.w(getClass().getSimpleName(), "アニメーション対象のViewが取得できませんでした。" + "ID:["
					+ getTarget() + "]");
			return null;
		}
		return v;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	protected abstract boolean isAffectChildren();

	/**
	 * Hook with no effect by default; an override runs after the animator list is complete and
	 * before it is returned.
	 */
	protected void postCreateAnimator() {
		return;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	// ===========================================================
	// Abstract Methods
	// ===========================================================
	public abstract List<Animator> createAnimator(View v);
}
