/*
 * Settings screen for maps that shows a list through SettingsListAdapter, whose only row is the
 * map-type string.
 */
package com.beldario.appid1507.map_module;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.SubActivity;

public class MapSettingsActivity extends SubActivity {
	final String logTag = "MapSettingsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(logTag, "onCreate");
		setContentView(R.layout.map_settings_activity);
		
        String[] items = {
        	getString(R.string.map_settings_type)
        };

        ListView listView = (ListView) findViewById(R.id.map_settings_lv);
        SettingsListAdapter adapter = new SettingsListAdapter(this, items);
        listView.setAdapter(adapter);
	}

	@Override
	public void setActionBarTitle() {
		
	}
}
