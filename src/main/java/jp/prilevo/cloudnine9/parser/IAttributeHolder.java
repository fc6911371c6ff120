/*
 * Receives the name and value pairs that AppXmlParser.setAttributes picks from a start tag.
 */
package jp.prilevo.cloudnine9.parser;

public interface IAttributeHolder {
	void setAttribute(String name, String value);
}
