/*
 * An osmdroid marker that carries a place's field map. When clicked, it swaps itself for a fresh
 * marker from RasterMapFragment.createMarker, records that marker in the fragment's markerOverlay
 * field, and asks the fragment's host to show the place details.
 */
package com.beldario.appid1507.map_module;

import android.util.Log;

import java.util.HashMap;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

public class DroidMarker extends Marker {
    final String tag = "DroidMarker";
    HashMap<String, String> markerData;
    RasterMapFragment overlayManager;
    
    public DroidMarker(MapView m, HashMap<String, String> data, RasterMapFragment owner) {
        super(m);
        markerData = data;
        overlayManager = owner;
    }

    protected void showMarkerInfo(DroidMarker marker, 
                                  MapView map){
        // This marker is taken off the map before the replacement is added, so the place is not
        // drawn twice.
        remove(map);
        
        // add new marker
        DroidMarker newMarker = overlayManager.createMarker(marker.markerData, true);
        map.getOverlays().add(newMarker);
        overlayManager.markerOverlay = newMarker;
        
        map.setBuiltInZoomControls(false); // hide zoom controls with +-
        // redraw map view
        map.invalidate();
        
        overlayManager.host.showMapDetails(marker.markerData, overlayManager.mapLayout, map, null);
    }

    
    @Override
    public boolean onMarkerClickDefault(Marker marker, MapView mapView) {
        Log.d(tag, "on marker click!");

        // The cast requires the clicked marker to be a DroidMarker, because showMarkerInfo reads
        // its markerData.
        showMarkerInfo((DroidMarker)marker, mapView);
        
        return false;
    }
}
