/*
 * Receives each location fix from Geometry, with its running total.
 */
package jp.prilevo.cloudnine9.utility.geometry;

public interface OnLocationChange {
	
	public void onLocationChanged(GeometryBean bean);

}
