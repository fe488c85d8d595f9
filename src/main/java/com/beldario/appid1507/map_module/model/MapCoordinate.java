/*
 * Mutable holder for a named position: a name plus latitude and longitude as doubles, with plain
 * accessors and no range checks.
 */
package com.beldario.appid1507.map_module.model;

public class MapCoordinate {

	private String name;
	private double latitude;
	private double longitude;
	
	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	
	
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getName() {
		return name;
	}
	
}
