/*
 * Logs a show-all-points analytics event, then centres the map on the host's items or, when there
 * are none, on the default centre from preferences.
 */
package com.beldario.appid1507.map_module;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class ShowAllClickListener implements View.OnClickListener {
    final RasterMapFragment fragment;

    ShowAllClickListener(RasterMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.host.easyTracker.send(MapBuilder.createEvent("map", "raster", "show all points", null).build());
        fragment.centerOnMarkers();
    }
}
