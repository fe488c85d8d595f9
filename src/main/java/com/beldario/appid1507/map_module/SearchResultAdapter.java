/*
 * Shows search results, each a string map with a name, coordinates and a server id, as rows giving
 * the name and the distance from the user. The user position is taken once from the tracker passed
 * to the constructor. Tapping a row hands the coordinates, name and server id back to the hosting
 * SearchActivity, zeroes the stored last latitude, longitude and zoom, and finishes the activity.
 * Unlike the address adapter, nothing is written to the database.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.content.Intent;
import android.location.Location;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;

public class SearchResultAdapter extends BaseAdapter
{
	Context context;
	SparseArray<HashMap<String, String>> items;
	LinearLayout layout;
	TextView titleView;
	TextView coordinateView;
	StateListDrawable background;
	ShapeDrawable normalDrawable;
	ShapeDrawable focusedDrawable;
	ShapeDrawable pressedDrawable;
	Location itemLocation;
	Location currentLocation;
	/**
	 * This value is kept across rows. Because currentLocation is set only in the constructor, it
	 * either stays 0 for every row, hiding all distances, or is recomputed for each row.
	 */
	float distanceKm;
	
	public SearchResultAdapter(final Context context, SparseArray<HashMap<String, String>> items, LocationTracker currentLocationTracker)
	{
		this.items = items;
		this.context = context;
		// The tracker must be non-null; its location is read only here.
		currentLocation = currentLocationTracker.getLocation();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
		{
			// The address result row layout is reused, so the view ids below belong to that
			// layout.
			convertView = inflater.inflate(R.layout.search_by_address_adapter, viewGroup, false);
		}

		// Each row gets a fresh state background, lavender when pressed or focused and white
		// otherwise. The white wildcard state is added last because the first matching state wins.
		background = new StateListDrawable();
		pressedDrawable = new ShapeDrawable (new RectShape());
		pressedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		background.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		focusedDrawable = new ShapeDrawable (new RectShape());
		focusedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		background.addState(new int[] {android.R.attr.state_focused}, focusedDrawable);
		normalDrawable = new ShapeDrawable (new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);
		background.addState(StateSet.WILD_CARD, normalDrawable);
		convertView.setBackgroundDrawable(background);

		final HashMap<String, String> item = items.get(position);

		// Both coordinates must be present, numeric strings; otherwise Double.valueOf throws while
		// the row is drawn.
		final double latitude = Double.valueOf(item.get("latitude"));
		final double longitude = Double.valueOf(item.get("longitude"));

		coordinateView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_coordinate);

		itemLocation = new Location("location");
		itemLocation.setLatitude(latitude);
		itemLocation.setLongitude(longitude);
		if (currentLocation != null)
		{
			distanceKm = itemLocation.distanceTo(currentLocation);
			// Metres become kilometres: 1609.344 m gives 1.609344 km.
			distanceKm = distanceKm/1000;
		}

		if (distanceKm != 0)
		{
			if ((Locale.getDefault().getCountry().equals("US")) || (Locale.getDefault().getCountry().equals("GB")))
			{
				// In US and GB locales that example shows as 1.609344 / 1.609344 = 1.00 mile.
				// Elsewhere it shows as 1.61 km.
				float distanceMills = (float) (distanceKm / 1.609344);
				coordinateView.setText(String.format("%.2f", distanceMills) + " " + context.getString(R.string.default_mills));	
			}
			else
			{
				coordinateView.setText(String.format("%.2f", distanceKm) + " " + context.getString(R.string.default_kilometers));	
			}
		}

		titleView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_title);
		titleView.setText(item.get("name"));

		layout = (LinearLayout) convertView.findViewById(R.id.search_by_address_adapter_layout);
		layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent poiResultIntent = new Intent();
				poiResultIntent.putExtra("latitude", latitude);
				poiResultIntent.putExtra("longitude", longitude);
				poiResultIntent.putExtra("name", item.get("name"));
				// The server id goes back as the item's string, which is null if the item has
				// none.
				poiResultIntent.putExtra("search_server_id", item.get("server_id"));
				((SearchActivity)context).setResult(Activity.RESULT_OK, poiResultIntent);
				MyPreferencesManager preferencesManager = new MyPreferencesManager(context);
				preferencesManager.saveFloatPreferences("last_latitude", 0f);
				preferencesManager.saveFloatPreferences("last_longitude", 0f);
				preferencesManager.saveIntPreferences("last_zoom", 0);
				((SearchActivity)context).finish();
			}
		});

		return convertView;
	}
}
