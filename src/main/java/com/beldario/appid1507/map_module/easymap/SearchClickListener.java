/*
 * Captures one search result row's fields at creation, all as strings including the coordinates.
 * When the row is clicked, it hands them unchanged to the controller's onResultSelected, so each
 * row needs its own listener.
 */
package com.beldario.appid1507.map_module.easymap;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final String name;
    final String address;
    final String latitude;
    final String longitude;
    final String serverId;
    final String mapId;
    final MapSearchController sc;

    SearchClickListener(MapSearchController sc, String name, String address, String latitude, String longitude, String serverId, String mapId){
        this.sc = sc;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.serverId = serverId;
        this.mapId = mapId;
    }

    @Override
    public void onClick(View view) {
        sc.onResultSelected(name, address, latitude, longitude, serverId, mapId);
    }
}
