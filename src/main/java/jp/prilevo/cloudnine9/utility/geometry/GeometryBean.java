/*
 * Holds one location fix: the latitude and longitude taken from a Location when constructed, plus
 * a step distance and a running total that start at 0 and are set later.
 */
package jp.prilevo.cloudnine9.utility.geometry;

import android.location.Location;

/**
 * 位置情報1地点分の値
 * <p>
 * Geometryが測位ごとに作り、OnLocationChangeに渡す。距離はメートル。
 */
public class GeometryBean {

	//緯度
	private double latitude;
	//経度
	private double longitude;
	//前地点からの距離
	private double distance = 0;
	//累計距離
	private double totalDistance = 0;

	/**
	 * コンストラクタ
	 * @param location 測位結果
	 */
	public GeometryBean(Location location){
		// Both coordinates are read once here, so later changes to the Location do not reach this
		// object.
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

}
