/*
 * A mutable boolean holder whose value is shared through a reference; setBool returns the value it
 * stores.
 */
package jp.prilevo.cloudnine9.utility;

public class ObjectBoolean {

	public boolean bool = false;

	public ObjectBoolean(boolean bool){
		this.bool = bool;
	}

	public boolean setBool(boolean bool) {
		this.bool = bool;
		return bool;
	}

	public boolean getBool() {
		return bool;
	}
}
