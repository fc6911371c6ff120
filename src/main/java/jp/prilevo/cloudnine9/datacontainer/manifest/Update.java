/*
 * Manifest update operation, with a hash and a text field.
 */
package jp.prilevo.cloudnine9.datacontainer.manifest;

import jp.prilevo.cloudnine9.parser.IAttributeHolder;

public class Update extends Operation implements IAttributeHolder {
	public String hash;
	public String text;

	/**
	 * Only the "hash" attribute is stored; text is not set here.
	 */
	@Override
	public void setAttribute(String name, String value) {
		if(name.equals("hash")){
			this.hash = value;
		}
	}
}
