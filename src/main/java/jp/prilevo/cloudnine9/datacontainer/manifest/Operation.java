/*
 * Empty common supertype shared by all manifest operations, such as Add and Mkdir.
 */
package jp.prilevo.cloudnine9.datacontainer.manifest;

public class Operation {
	
}
