/*
 * Root of a parsed manifest: its info section and its operation list.
 */
package jp.prilevo.cloudnine9.datacontainer.manifest;

public class Manifest {
    public Info info;
    public Operations operations;
}
