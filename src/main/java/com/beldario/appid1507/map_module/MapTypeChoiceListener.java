/*
 * Stores the row picked in the map-type dialog under map_setting_type_user: row 0 saves RASTER,
 * row 1 saves VECTOR, and any other index saves nothing. MapTypeConfirmListener reads this value
 * when OK is pressed.
 */
package com.beldario.appid1507.map_module;

import android.content.DialogInterface;
import android.util.Log;

class MapTypeChoiceListener implements DialogInterface.OnClickListener {
    final MapTypeClickListener owner;

    MapTypeChoiceListener(MapTypeClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        Log.d("", "i= " + which);
        if (which == 0)
            owner.fragment.preferences.saveIntPreferences("map_setting_type_user", BaseMapActivity.RASTER);
        else if (which == 1)
            owner.fragment.preferences.saveIntPreferences("map_setting_type_user", BaseMapActivity.VECTOR);
    }
}
