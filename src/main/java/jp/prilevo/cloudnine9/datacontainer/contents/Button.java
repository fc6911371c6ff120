/*
 * Serializable button data filled from parsed attributes, holding a type and a value.
 */
package jp.prilevo.cloudnine9.datacontainer.contents;

import java.io.Serializable;

import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class Button implements Serializable, IAttributeHolder {
	private static final long serialVersionUID = 1L;
	public String type;
	public String value;

	/**
	 * Stores only the attribute names "type" and "value" and silently ignores any other name; name
	 * must not be null.
	 */
	public void setAttribute(String name, String value) {
		if(name.equals("type")){
			this.type = value;
		}else if(name.equals("value")){
			this.value = value;
		}
	}
}
