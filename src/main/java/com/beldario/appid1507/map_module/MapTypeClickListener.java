/*
 * Opens a single-choice dialog for raster or vector maps, labelling each with its size in
 * megabytes, but only when a vector file size is stored in preferences. Picking a row saves it
 * through MapTypeChoiceListener, and OK applies it through MapTypeConfirmListener.
 */
package com.beldario.appid1507.map_module;

import android.app.AlertDialog;
import android.view.View;

import com.beldario.appid1507.R;

class MapTypeClickListener implements View.OnClickListener {
    final RasterMapFragment fragment;

    MapTypeClickListener(RasterMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder mapTypeChoiceBuilder = new AlertDialog.Builder(fragment.context);
        mapTypeChoiceBuilder.setTitle(fragment.getString(R.string.map_settings_type));
        String vectorFileSizeStr = fragment.preferences.loadStringPreferences("offline_map_file_size_v2");
        if (!vectorFileSizeStr.equals("")) {
            String[] mapConfigItems = new String[2];

            // Bytes divided by 1048576 give megabytes with two decimals; for example, 5242880
            // bytes shows as 5.00 Mb.
            mapConfigItems[0] = fragment.context.getString(R.string.map_settings_type_raster) + " ( " + String.format("%.2f", ((float) fragment.fileSizeOnServer / 1048576)) + " Mb )";
            // Float.parseFloat throws NumberFormatException if the stored vector size is not a
            // number.
            mapConfigItems[1] = fragment.context.getString(R.string.map_settings_type_vector) + " ( " + String.format("%.2f", (Float.parseFloat(vectorFileSizeStr) / 1048576)) + " Mb ) ";
            mapTypeChoiceBuilder.setSingleChoiceItems(mapConfigItems, fragment.mapSettingType - 1, new MapTypeChoiceListener(this));
            mapTypeChoiceBuilder.setPositiveButton(fragment.getString(R.string.default_ok), new MapTypeConfirmListener(this));
            mapTypeChoiceBuilder.show();
        }
    }
}
