/*
 * Describes a relative move animation: createAnimator builds one translationX and one translationY
 * animator that shift a view by the x and y attributes from wherever it currently sits. Both
 * animators are created even when an offset is zero.
 */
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

public class MoveByBehavior extends AnimationItemBehavior implements
		IAttributeHolder {
	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_TARGET = "target";
	private static final String ATTR_NAME_X = "x";
	private static final String ATTR_NAME_Y = "y";

	private static final String[] ATTR_SET = {
		ATTR_NAME_TARGET, ATTR_NAME_X, ATTR_NAME_Y };

	/**
	 * Offsets added to the view's current translation, parsed by convertAttributeFloat with 0 as
	 * the fallback.
	 */
	public float x;
	public float y;

	@Override
	public List<Animator> createAnimator(View view) {
		List<Animator> animators = new ArrayList<Animator>();

		// Only the end value is given, so each animator runs from the current translation to that
		// translation plus the offset. For example, translationX 10 with x 25 animates to 35.
		animators.add(ObjectAnimator.ofFloat(view, "translationX",
				ViewHelper.getTranslationX(view) + x));
		animators.add(ObjectAnimator.ofFloat(view, "translationY",
				ViewHelper.getTranslationY(view) + y));

		return animators;
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.move_by;
	}

	@Override
	public void setAttributes(ContentParser parser) {
		parser.setAttributes(this, ATTR_SET);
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
