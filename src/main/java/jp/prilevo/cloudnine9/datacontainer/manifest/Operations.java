/*
 * Ordered list of manifest operations, held as their common supertype.
 */
package jp.prilevo.cloudnine9.datacontainer.manifest;

import java.util.List;

public class Operations {
	public List<Operation> operations;
}
