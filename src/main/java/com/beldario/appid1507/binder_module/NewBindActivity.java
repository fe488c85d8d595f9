package com.beldario.appid1507.binder_module;

import android.widget.ListView;

import com.beldario.appid1507.R;

import org.json.simple.JSONArray;

/**
 * Related apps of the menu row's url: a row each, opening the app or its link.
 */
public class NewBindActivity extends BindActivity {

	public void onBindDataLoaded(Object result) {
		if (result instanceof JSONArray) {
			listView = (ListView) findViewById(R.id.binder_listview);
			adapter = new BinderListAdapter(this, (JSONArray) result);
			listView.setAdapter(adapter);
		}
	}
}
