/*
 * A callback that handles one T with a RecursiveContext and returns a boolean.
 */
package jp.prilevo.cloudnine9.utility;

public interface IViewProcessor<T> {

	boolean process(T tree, RecursiveContext status);
}
