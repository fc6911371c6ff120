/*
 * Stores one named bind parameter in the application's BindParamManager when run, then reports
 * completion to the listener. The name, value and persistent flag come from parsed attributes.
 * setAttributes passes ATTR_SET to the parser, which calls back setAttribute for each key.
 */
package jp.prilevo.cloudnine9.contents.behavior;

import jp.prilevo.cloudnine9.application.AppApplication;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.parser.ContentParser;
import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class BindBehavior extends AppBehavior implements IAttributeHolder {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;

	private static final String ATTR_NAME_NAME = "name";
	private static final String ATTR_NAME_VALUE = "value";
	private static final String ATTR_NAME_PERSISTENT = "persistent";

	/**
	 * Keys the parser is asked for; setAttribute must match each of them to a field.
	 */
	private static final String[] ATTR_SET = { 
		ATTR_NAME_NAME, ATTR_NAME_VALUE, ATTR_NAME_PERSISTENT };

	// ===========================================================
	// Fields
	// ===========================================================

	public String name;
	public String value;
	/**
	 * Kept as the raw attribute string; how it is interpreted is left to
	 * BindParamManager.setBindParam.
	 */
	public String persistent;
	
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
		// Values are passed exactly as parsed; no BindParamManager.replace is applied here.
		AppApplication.getInstance().getBindParamManager().setBindParam(name, value, persistent);
		// Completion carries only the behavior type, with no event type and no callback info.
		if (listener != null) {
			listener.endBehavior(null, getBehaviorType(), null);
		}
	}

	@Override
	public EnumConst.BEHAVIOR_TYPE getBehaviorType() {
		return EnumConst.BEHAVIOR_TYPE.bind;
	}

	// ===========================================================
	// Methods
	// ===========================================================	

	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getPersistent() {
		return persistent;
	}

	// ===========================================================
	// Inner classes
	// ===========================================================
	
	@Override
	public void setAttributes(ContentParser p) {
		// The parser calls back setAttribute for the listed keys.
		p.setAttributes(this, ATTR_SET);
	}

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	@Override
	public void setAttribute(String name, String value) {
		// Names not in ATTR_SET are ignored, and a later call for the same name overwrites the
		// earlier value.
		if (name.equals(ATTR_NAME_NAME)) {
			this.name = value;
		} else if (name.equals(ATTR_NAME_VALUE)) {
			this.value = value;
		} else if (name.equals(ATTR_NAME_PERSISTENT)) {
			this.persistent = value;
		} 
	}
}
