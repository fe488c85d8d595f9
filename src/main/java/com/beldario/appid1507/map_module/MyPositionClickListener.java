/*
 * Centres the map on the location overlay's current fix without changing the zoom. When the
 * overlay is missing or has no fix yet, it shows a short toast saying the position was not found.
 */
package com.beldario.appid1507.map_module;

import android.view.View;
import android.widget.Toast;

import com.beldario.appid1507.R;

class MyPositionClickListener implements View.OnClickListener {
    final RasterMapFragment fragment;

    MyPositionClickListener(RasterMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.myLocationOverlay != null && fragment.myLocationOverlay.getMyLocation() != null)
            fragment.mapView.getController().setCenter(fragment.myLocationOverlay.getMyLocation());
        else
            Toast.makeText(fragment.context, fragment.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
    }
}
