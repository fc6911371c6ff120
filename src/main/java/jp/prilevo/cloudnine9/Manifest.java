/*
 * Exposes the app-specific permission name as a nested compile-time constant.
 */
package jp.prilevo.cloudnine9;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE = "jp.prilevo.cloudnine9.permission.MAPS_RECEIVE";
    }
}
