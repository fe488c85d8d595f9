/*
 * Plain get/set holder for one search hit: a display name and address, the server and map ids of a
 * stored point, its coordinates and a history flag. Nothing is checked or derived; unset strings
 * stay null, and unset numbers and the flag stay 0 or false.
 */
package com.beldario.appid1507.map_module;

/**
 * A place found by the main map's search: a marker, a category's point or an address.
 */
public class MapPlace {
	private String name;
	private String address;
	private String serverId;
	private String mapId;
	private double latitude;
	private double longitude;
	private boolean history;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getMapId() {
		return mapId;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isHistory() {
		return history;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}
}
