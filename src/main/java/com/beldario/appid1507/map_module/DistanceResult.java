package com.beldario.appid1507.map_module;

import java.util.HashMap;

/**
 * A marker row with its distance in km from the user's location (0 when it is unknown).
 */
public class DistanceResult {
	public HashMap<String, String> data;
	public double distance;

	public DistanceResult(HashMap<String, String> data, double distance) {
		this.data = data;
		this.distance = distance;
	}
}
