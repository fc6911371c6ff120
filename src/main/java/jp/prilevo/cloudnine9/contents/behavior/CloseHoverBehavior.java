/*
 * A behavior with no attributes and no work of its own: execute only reports close_hover
 * completion to the listener. Any visible effect therefore depends on how the listener handles
 * that behavior type.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;

public class CloseHoverBehavior extends AppBehavior {
	
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;
	
	// ===========================================================
	// Fields
	// ===========================================================

	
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
	public void execute() {
		// listener is used without a null check, so setListener must be called before execute.
		listener.endBehavior(null, getBehaviorType(), null);
		return;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void setAttributes(ContentParser p) {
		// No attributes are read from the parser.
		return;
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.close_hover;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================

	// ===========================================================
	// Abstract Methods
	// ===========================================================	

}
