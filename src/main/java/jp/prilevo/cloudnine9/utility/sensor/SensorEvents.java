/*
 * Declares start and stop callbacks for sensor-driven components.
 */
package jp.prilevo.cloudnine9.utility.sensor;

public interface SensorEvents {
	
	public void onStart();
	
	public void onStop();

	
}
