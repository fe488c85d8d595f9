/*
 * Mutable holder for one map point's display data: name, description, address, icon URL,
 * coordinates and a favourite flag. Setters store values as given, with no validation. Fields
 * never set keep Java defaults: null for the strings, 0.0 for the coordinates and false for
 * favourite.
 */
package com.beldario.appid1507.map_module.model;

public class MapPoint{

	private String name;
	private String description;
	private String address;  
	private String iconUrl;
	private double latitude;
	private double longitude;
	private boolean favorite;
	
	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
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
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getName() {
		return name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDescription() {
		return description;
	}
	public String getAddress() {
		return address;
	}
	/**
	 * The boolean accessor is named getFavorite rather than isFavorite, so callers use that name.
	 */
	public boolean getFavorite() {
		return favorite;
	}
	
}
