/*
 * Adapts an array of DistanceResult items, each holding a row map and a distance, to the
 * search_by_address_adapter layout of SearchActivity. Each row shows its name and either its
 * distance or its raw coordinates. A tap parses the coordinates, returns them with the name and
 * server id as the activity's OK result, and finishes the activity.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1507.R;

import java.util.HashMap;

/**
 * Addresses found offline (rows with name and coordinates), nearest first; a tap returns the
 * address to the search's caller.
 */
public class AddressResultAdapter extends BaseAdapter {

	SearchActivity activity;
	DistanceResult[] items;

	public AddressResultAdapter(SearchActivity activity, DistanceResult[] items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 * The row's name serves both as the shown title and as the returned name, so the two always
	 * match.
	 */
	String title(HashMap<String, String> row) {
		return row.get("name");
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.search_by_address_adapter, parent, false);
		}
		final HashMap<String, String> row = items[position].data;
		((TextView) convertView.findViewById(R.id.search_by_address_adapter_title)).setText(title(row));
		((TextView) convertView.findViewById(R.id.search_by_address_adapter_coordinate)).setText(
				items[position].distance == 0 ? row.get("latitude") + ", " + row.get("longitude")
						: String.format("%.2f", items[position].distance) + " " + activity.getString(R.string.default_kilometers));
		convertView.findViewById(R.id.search_by_address_adapter_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				// The stored latitude and longitude must be numeric text, since parseDouble runs
				// inside the click.
				result.putExtra("latitude", Double.parseDouble(row.get("latitude")));
				result.putExtra("longitude", Double.parseDouble(row.get("longitude")));
				result.putExtra("name", title(row));
				result.putExtra("search_server_id", row.get("server_id"));
				activity.setResult(Activity.RESULT_OK, result);
				activity.finish();
			}
		});
		return convertView;
	}
}
