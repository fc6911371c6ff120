/*
 * Describes an absolute move animation. createAnimator works out how far a view must travel for
 * its base position plus translation to reach the x and y attributes, then animates the
 * translation by that distance. The distance is cached in _diffX and _diffY until
 * postCreateAnimator clears it, so every call in between reuses the first distance computed.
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

public class MoveToBehavior extends AnimationItemBehavior implements
		IAttributeHolder {
	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_TARGET = "target";
	private static final String ATTR_NAME_X = "x";
	private static final String ATTR_NAME_Y = "y";

	private static final String[] ATTR_SET = {
		ATTR_NAME_TARGET, ATTR_NAME_X, ATTR_NAME_Y };

	public float x;

	public float y;
	/**
	 * Cached distance to the target. Null means it has not yet been computed for the current
	 * animation.
	 */
	private Float _diffX;
	private Float _diffY;

	@Override
	public List<Animator> createAnimator(View view) {
		List<Animator> animators = new ArrayList<Animator>();

		// 現在位置から目標位置までの移動量を算出する
		if ((_diffX == null) || (_diffY == null)) {
			// The view must implement ICustomView, because its base position comes from
			// getBaseInfo.
			ICustomView baseView = (ICustomView) view;

			float basePosX = baseView.getBaseInfo().getX()
					+ ViewHelper.getTranslationX(view);
			float basePosY = baseView.getBaseInfo().getY()
					+ ViewHelper.getTranslationY(view);

			// Example: base x 100 with translationX 20 sits at 120. A target x of 150 gives a
			// distance of 30, and the animator then runs translationX to 50.
			_diffX = x - basePosX;
			_diffY = y - basePosY;
		}

		// An axis with zero distance gets no animator, so the returned list can hold two, one or
		// no animators.
		if ((_diffX != null) && (_diffX.floatValue() != 0f)) {
			animators.add(ObjectAnimator.ofFloat(view, "translationX",
				ViewHelper.getTranslationX(view) + _diffX.floatValue()));
		}
		if ((_diffY != null) && (_diffY.floatValue() != 0f)) {
			animators.add(ObjectAnimator.ofFloat(view, "translationY",
				ViewHelper.getTranslationY(view) + _diffY.floatValue()));
		}

		return animators;
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.move_to;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, ATTR_SET);
	}

	@Override
	protected void postCreateAnimator() {
		// Clearing the cache makes the next animation measure the distance again from the view's
		// new position.
		_diffX = null;
		_diffY = null;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public void setAttribute(String attributeName, String value) {
		if (attributeName.equals(ATTR_NAME_TARGET)) {
			target = value;
		}
		else if (attributeName.equals(ATTR_NAME_X)) {
			x = ContentParser.convertAttributeFloat(value, 0f, true);
		}
		else if (attributeName.equals(ATTR_NAME_Y)) {
			y = ContentParser.convertAttributeFloat(value, 0f, true);
		}
	}

	@Override
	protected boolean isAffectChildren() {
		return true;
	}
}
