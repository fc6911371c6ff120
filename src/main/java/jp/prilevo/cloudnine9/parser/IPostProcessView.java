/*
 * Declares a single postProcess callback that takes no arguments and returns nothing.
 */
package jp.prilevo.cloudnine9.parser;

public interface IPostProcessView {
	void postProcess();
}
