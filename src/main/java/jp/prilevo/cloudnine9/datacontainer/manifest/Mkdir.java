/*
 * Manifest operation for creating a directory, holding its text.
 */
package jp.prilevo.cloudnine9.datacontainer.manifest;

public class Mkdir extends Operation {
	public String text;
}
