/*
 * Sets a target view's background color at once by building one ObjectAnimator on the
 * backgroundColor property. AnimationItemBehavior then plays it with zero duration. The color
 * comes from the to attribute as converted by ContentParser. Only the target view itself is
 * changed, never its children.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class ColorBehavior extends AnimationItemBehavior implements
		IAttributeHolder {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_TO = "to";
	private static final String ATTR_NAME_TARGET = "target";
	private static final String[] ATTR_SET = { ATTR_NAME_TO, ATTR_NAME_TARGET, };

	// ===========================================================
	// Fields
	// ===========================================================

	public int to;
	// ===========================================================
	// Constructors
	// ===========================================================

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public List<Animator> createAnimator(View v) {
		List<Animator> list = new ArrayList<Animator>();

		// Start and end are both to, so the view takes that single color rather than fading from
		// its current one.
		ObjectAnimator anim = ObjectAnimator.ofInt(v, "backgroundColor", to,
				to);
		// ArgbEvaluator interpolates each color channel separately, which the int value needs
		// because plain integer interpolation would mix channels.
		anim.setEvaluator(new ArgbEvaluator());
		list.add(anim);

		return list;
	}

	@Override
	protected boolean isAffectChildren() {
		// Returning false keeps children out of createAnimatorAll.
		return false;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.color;
	}

	public int getTo() {
		return to;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	@Override
	public void setAttributes(ContentParser p) {
		p.setAttributes(this, ATTR_SET);
	}

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	@Override
	public void setAttribute(String name, String value) {
		if (name.equals(ATTR_NAME_TO)) {
			// The color is converted once when it is parsed, and the int result is what
			// createAnimator uses; the second argument is the fallback string handed to the
			// converter.
			to = ContentParser.convertAttributeColor(value, "#00000000");
		} else if (name.equals(ATTR_NAME_TARGET)) {
			// Writes the target field inherited from AnimationItemBehavior, which getTargetView
			// reads.
			target = value;
		}
	}
}
