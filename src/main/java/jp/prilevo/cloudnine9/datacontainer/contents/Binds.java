/*
 * Serializable holder for a list of BindBehavior objects, exposed as a public field.
 */
package jp.prilevo.cloudnine9.datacontainer.contents;

import java.io.Serializable;
import java.util.ArrayList;

import jp.prilevo.cloudnine9.contents.behavior.BindBehavior;

public class Binds implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<BindBehavior> binds;
}
