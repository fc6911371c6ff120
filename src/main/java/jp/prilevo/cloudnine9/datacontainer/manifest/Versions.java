/*
 * Version range of a manifest, as from and to strings.
 */
package jp.prilevo.cloudnine9.datacontainer.manifest;

public class Versions {
	public String from;
	public String to;
}
