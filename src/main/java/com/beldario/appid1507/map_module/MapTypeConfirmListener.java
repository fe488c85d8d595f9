/*
 * When OK is pressed, logs a change-map-type event and asks the host to show the selected
 * fragment. This happens only if a user map type is stored (non-zero) and it differs from the
 * fragment's current type; otherwise OK just closes the dialog.
 */
package com.beldario.appid1507.map_module;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.MapBuilder;

class MapTypeConfirmListener implements DialogInterface.OnClickListener {
    final MapTypeClickListener owner;

    MapTypeConfirmListener(MapTypeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.fragment.preferences.loadIntPreferences("map_setting_type_user") != 0
                && owner.fragment.mapSettingType != owner.fragment.preferences.loadIntPreferences("map_setting_type_user")) {
            owner.fragment.host.easyTracker.send(MapBuilder.createEvent("map", "raster", "change map type", null).build());
            owner.fragment.host.showSelectedFragment();
        }
    }
}
