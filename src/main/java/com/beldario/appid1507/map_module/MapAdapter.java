/*
 * Fills the list rows of MapActivity from an array of DistanceResult. Each row shows the name,
 * distance and category, plus a favourite star kept in step through FavoriteHelper. Tapping a row
 * calls MapActivity.openContactPage; setItems swaps the array and redraws.
 */
package com.beldario.appid1507.map_module;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1507.R;

/**
 * The points of MapActivity's list: name, distance (km) and favourite star; a tap opens the point's
 * contact page.
 */
public class MapAdapter extends BaseAdapter {

	MapActivity activity;
	DistanceResult[] items;
	CircleView circleView;
	CircleSmallView smallCircleView;

	public MapAdapter(MapActivity activity, DistanceResult[] items, CircleView circleView, CircleSmallView smallCircleView) {
		this.activity = activity;
		this.items = items;
		this.circleView = circleView;
		this.smallCircleView = smallCircleView;
	}

	public void setItems(DistanceResult[] items) {
		this.items = items;
		// Redraws the list from the new array.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// items must not be null.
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
		// Rows are recycled, so every field and listener below is set on each bind; otherwise a
		// reused row would show an old point.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.search_poi_item, parent, false);
		}
		// Kept final for the click listener.
		final DistanceResult item = items[position];
		((TextView) convertView.findViewById(R.id.search_poi_title)).setText(item.data.get("name"));
		((TextView) convertView.findViewById(R.id.search_poi_cite)).setText(item.distance == 0 ? ""
				: String.format("%.2f", item.distance) + " " + activity.getString(R.string.default_kilometers));
		((TextView) convertView.findViewById(R.id.search_poi_type)).setText(item.data.get("map_name"));
		// A distance of 0, meaning unknown, shows an empty text; 1.2345 shows "1.23" plus the
		// kilometres string.
		ImageView favorite = (ImageView) convertView.findViewById(R.id.search_poi_favorite);
		// A fresh FavoriteHelper per bind syncs the star with the point's server_id and wires its
		// click to the favourite circles.
		FavoriteHelper favoriteHelper = new FavoriteHelper(activity);
		favoriteHelper.updateFavoriteViews(item.data.get("server_id"), favorite, null, null);
		favoriteHelper.bindMapFavoriteClick(favorite, item.data, circleView, smallCircleView, false);
		// The listener is replaced on every bind so a recycled row opens its current point.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.openContactPage(item.data);
			}
		});
		return convertView;
	}
}
