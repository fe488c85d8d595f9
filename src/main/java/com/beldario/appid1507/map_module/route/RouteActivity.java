package com.beldario.appid1507.map_module.route;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.RouteTable;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.helper.SubActivity;

import java.util.HashMap;

/**
 * The user's route: its days with their points, distance and times. Days are set with the days
 * dialog, a day opens its map, and routes can be downloaded from the guide or sent to it.
 */
public class RouteActivity extends SubActivity {

	ListView routesList;
	SparseArray<HashMap<String, String>> routes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(getLayoutInflater().inflate(R.layout.route_list, null), 0);
		routesList = (ListView) findViewById(R.id.route_list_days);
		routesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RouteActivity.this, RouteMapActivity.class);
				intent.putExtra("map_id", routes.get(position).get("id"));
				intent.putExtra("title", routes.get(position).get("name"));
				startActivity(intent);
			}
		});
		findViewById(R.id.route_list_set_days).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new RouteDaysDialog(RouteActivity.this).showDaysDialog();
			}
		});
		findViewById(R.id.route_list_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RouteActivity.this, DownloadRouteActivity.class));
			}
		});
		findViewById(R.id.route_list_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RouteActivity.this, UploadRouteActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadRoutes();
	}

	public void reloadRoutes() {
		RouteTable table = new RouteTable(this);
		table.createTableIfNotExists();
		routes = table.select(new String[] { "id", "name" }, "type=? AND app_id=?",
				new String[] { "user", new Settings().getAppId(this) }, "id");
		table.closeDatabase();
		routesList.setAdapter(new RouteListAdapter(this, routes));
		findViewById(R.id.route_list_empty).setVisibility(routes.size() == 0 ? View.VISIBLE : View.GONE);
	}
}
