/*
 * Fills the contact pager with the route points whose map_id equals the intent's map_id, selecting
 * RoutePointsTable.allUserColumns. The table is closed before the rows are returned.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1507.database.RoutePointsTable;

import java.util.HashMap;

public class RouteContactActivity extends ContactPageActivity {

	@Override
	protected SparseArray<HashMap<String, String>> loadItems() {

		RoutePointsTable items_t = new RoutePointsTable(this);
		SparseArray<HashMap<String, String>> data = items_t.select(RoutePointsTable.allUserColumns, 
				"map_id=?",new String[]{this.mapId});
		
		items_t.closeDatabase();

		return data;
	}

	@Override
	public void setActionBarTitle() {
	}
	

}
