/*
 * Restores the map camera on the first global layout of the map view, then removes itself so later
 * layouts leave the camera alone. A saved zoom and centre are applied only when latitude,
 * longitude and zoom are all non-zero. Otherwise the map fits the host's items if there are any,
 * or falls back to the centre and zoom stored in preferences.
 */
package com.beldario.appid1507.map_module;

import android.view.ViewTreeObserver;

import com.beldario.appid1507.map_module.route.FavoriteRouteMapActivity;

import org.osmdroid.util.GeoPoint;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RasterMapFragment fragment;
    final double lastLatitude;
    final double lastLongitude;
    final int lastZoom;

    LayoutReadyListener(RasterMapFragment fragment, double lastLatitude, double lastLongitude, int lastZoom) {
        this.fragment = fragment;
        this.lastLatitude = lastLatitude;
        this.lastLongitude = lastLongitude;
        this.lastZoom = lastZoom;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.host instanceof FavoriteRouteMapActivity && lastLatitude != 0 && lastLongitude != 0 && lastZoom != 0) { // если последний зум и позиция не нулевая
            fragment.mapView.getController().setZoom(lastZoom);
            fragment.mapView.getController().setCenter(new GeoPoint(lastLatitude, lastLongitude));
            fragment.removeGlobalLayoutListener(this);
        } else {
            // A value of exactly 0 in any of the three counts as no saved state, so a saved point
            // on the equator or prime meridian also falls back to default centring.
            if (lastLatitude != 0 && lastLongitude != 0 && lastZoom != 0) {
                fragment.mapView.getController().setZoom(lastZoom);
                fragment.mapView.getController().setCenter(new GeoPoint(lastLatitude, lastLongitude));
            } else {
                if (fragment.host != null && fragment.host.mapItems.size() > 0)
                    fragment.centerOnMarkers();
                else
                    fragment.centerMap();
            }
            fragment.removeGlobalLayoutListener(this);
        }
    }
}
