/*
 * Fills the map settings list with plain string rows from the given items. Only row 0 reacts to a
 * click: it opens a single-choice dialog of raster and vector types. The stored preference is one
 * more than the dialog index, so a stored 2 pre-checks vector (index 1), and choosing raster
 * (index 0) saves 1.
 */
package com.beldario.appid1507.map_module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyPreferencesManager;

/**
 * Rows of the map settings. Row 0 chooses the offline map type, saved in map_setting_type_user
 * (1 raster, 2 vector).
 */
public class SettingsListAdapter extends ArrayAdapter<String> {

	MapSettingsActivity activity;

	public SettingsListAdapter(MapSettingsActivity activity, String[] items) {
		super(activity, R.layout.spinner_layout, items);
		this.activity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Set on every getView call, including recycled views, so each row's listener always holds
		// its current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == 0) {
					chooseMapType();
				}
			}
		});
		return view;
	}

	void chooseMapType() {
		final MyPreferencesManager preferences = new MyPreferencesManager(activity);
		String[] types = { activity.getString(R.string.map_settings_type_raster),
				activity.getString(R.string.map_settings_type_vector) };
		new AlertDialog.Builder(activity).setTitle(R.string.map_settings_type)
				.setSingleChoiceItems(types, preferences.loadIntPreferences("map_setting_type_user") - 1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								preferences.saveIntPreferences("map_setting_type_user", which + 1);
								// Dismissed right after saving, so one tap both stores the type
								// and closes the dialog.
								dialog.dismiss();
							}
						})
				.show();
	}
}
