/*
 * Serves a BaseMapActivity's map. It shows a point's info panel through InfoWindowHelper, choosing
 * the route-day panel on route screens. It also reloads the vector fragment's markers when the
 * activity's points change.
 */
package com.beldario.appid1507.map_module;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1507.map_module.route.RouteMapActivity;

import java.util.HashMap;

/**
 * The map part of a map screen: the info panel of a point and the markers of the shown map.
 */
public class MapViewController {

	BaseMapActivity activity;
	InfoWindowHelper infoWindowHelper;

	public MapViewController(BaseMapActivity activity) {
		this.activity = activity;
		// The activity must have mapLayout and locationTracker set before this runs, as
		// BaseMapActivity.onCreate does.
		infoWindowHelper = new InfoWindowHelper(activity, activity.mapLayout, activity.locationTracker);
	}

	public void showMapDetails(HashMap<String, String> point, RelativeLayout root, View mapView, GoogleMap googleMap) {
		// Route screens also pass all the activity's points to the panel.
		if (activity instanceof RouteMapActivity) {
			infoWindowHelper.showRouteDayInfo(point, root, mapView, googleMap, activity.mapItems);
		} else {
			infoWindowHelper.showMapListInfo(point, root, mapView, googleMap);
		}
	}

	public void showMarker(HashMap<String, String> point) {
		infoWindowHelper.showFavoriteInfo(point);
	}

	public void loadContent() {
		refresh();
	}

	public void refresh() {
		// Only the vector map is reloaded; with the raster map shown this does nothing. Old
		// markers are cleared before new ones load.
		if (activity.offlineMapFragment != null) {
			activity.offlineMapFragment.clearMarkers();
			activity.offlineMapFragment.loadMarkers();
			activity.offlineMapFragment.refreshMap();
		}
	}

	public void clear() {
		infoWindowHelper.hide();
	}

	public void pause() {
		infoWindowHelper.hide();
	}
}
