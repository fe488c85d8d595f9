/*
 * Shows the maps stored in a local database file, whose name comes from Settings, as a list
 * ordered by map_name. The rows are passed to SearchPoiCategoriesAdapter, and an options-menu item
 * opens the add-your-company screen.
 */
package com.beldario.appid1507.map_module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MapList;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.helper.SubActivity;

import java.util.HashMap;

public class CategoriesListActivity extends SubActivity{
	
	private void loadCategories(){
		ListView list = (ListView) findViewById(R.id.categories_list_listview);
		
		Settings settings = new Settings();
		final String db_file_name = settings.getDbFileName(this);
		
		MapList mapList = new MapList(this, db_file_name);
		// Only map_id and map_name are read; the second argument sorts the rows by name in
		// ascending order.
		SparseArray<HashMap<String, String>> cities = mapList.select(
				new String[] { "map_id", "map_name" }, "map_name ASC");
		
		SearchPoiCategoriesAdapter adapter = new SearchPoiCategoriesAdapter(
				this, cities, false);
		// The adapter already holds the rows returned by select, so the database is closed before
		// the list is attached.
		mapList.closeDatabase();
		list.setAdapter(adapter);
	}
	
	private void openAddCompany(){
		Intent intent = new Intent(this, AddYourCompanyActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v1 = inflater.inflate(R.layout.categories_list, null, false);
		mDrawer.addView(v1, 0);
		
		loadCategories();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu's own items are inflated before the superclass gets its turn to add to the
		// menu.
		inflater.inflate(R.menu.categories, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.categories_add:
			openAddCompany();
			return true;
		// Any other item, such as one added by SubActivity, is left to the superclass handler.
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void setActionBarTitle() {
	}

}
