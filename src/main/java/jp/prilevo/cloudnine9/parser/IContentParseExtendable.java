/*
 * Parse hook given a ContentParser and a base depth; it may throw any Throwable.
 */
package jp.prilevo.cloudnine9.parser;

public interface IContentParseExtendable {
	
	boolean parse(ContentParser parser, int iBaseDepth) throws Throwable;
}
