/*
 * Manifest info section holding the from and to versions.
 */
package jp.prilevo.cloudnine9.datacontainer.manifest;

public class Info {
	public Versions versions;
}
