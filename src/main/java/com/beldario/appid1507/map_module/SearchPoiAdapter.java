/*
 * Shows the results of a search by name, where each item is a string map that is either a point or
 * a category. A point row shows the name, the distance, a favourite marker and the name of the map
 * the point belongs to. That map name is looked up per row in the map list table or, when that
 * table is missing, in the main menu table. Tapping a point returns its coordinates, name and
 * server id to the hosting SearchActivity, zeroes the stored last latitude, longitude and zoom,
 * and finishes the activity. Tapping a category opens it through IntentChooser, and both kinds of
 * tap send an analytics event.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.DbManager;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.database.MapList;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.IntentChooser;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;

import java.util.HashMap;
import java.util.Locale;

public class SearchPoiAdapter extends BaseAdapter
{
	final String tag = "SearchPoiAdapter";
	Context context;
	SparseArray<HashMap<String, String>> items;
	TextView titleView;
	TextView citeView;
	TextView typeView;
	ImageView favoriteView;
	StateListDrawable background;
	ShapeDrawable normalDrawable;
	ShapeDrawable focusedDrawable;
	ShapeDrawable pressedDrawable;
	DbManager mapListDatabase;
	DbManager mainMenuDatabase;	
	EasyTracker tracker;
	String dbFileName = "";
	
	public SearchPoiAdapter (final Context context, SparseArray<HashMap<String, String>> items)
	{
		super();
		this.context = context;
		this.items = items;
		tracker = EasyTracker.getInstance(this.context);
		Settings settings = new Settings();
		// The database file name is read once and reused for every per-row table lookup.
		dbFileName = settings.getDbFileName(context);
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
		{
			// The item is inflated without a parent, so layout parameters on the root of the item
			// layout are not applied.
			convertView = inflater.inflate(R.layout.search_poi_item, null);
		}
		
		// A new state background is built for every row: lavender while pressed or focused, white
		// otherwise.
		background = new StateListDrawable();
		pressedDrawable = new ShapeDrawable (new RectShape());
		pressedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		background.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		focusedDrawable = new ShapeDrawable (new RectShape());
		focusedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		background.addState(new int[] {android.R.attr.state_focused}, focusedDrawable);
		normalDrawable = new ShapeDrawable (new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);
		// The wildcard state must be added last, because a StateListDrawable uses the first state
		// that matches and the wildcard matches every state.
		background.addState(StateSet.WILD_CARD, normalDrawable);
		convertView.setBackgroundDrawable(background);

		titleView = (TextView)convertView.findViewById(R.id.search_poi_title);
		citeView = (TextView)convertView.findViewById(R.id.search_poi_cite);
		typeView = (TextView)convertView.findViewById(R.id.search_poi_type);
		favoriteView = (ImageView)convertView.findViewById(R.id.search_poi_favorite);
		
		final HashMap<String, String> item = items.get(position);
		
		if (item != null)
		{
			final Object nameValue;
			final Object distanceValue;
			final String mapName = item.get("map_name");
			// Items without a map name are points; items with one are categories
			if (mapName == null)
			{
				String[] fields;
				SparseArray<HashMap<String, String>> fieldValues;
				nameValue = item.get("name");
				if (nameValue != null)
				{
					titleView.setText(nameValue.toString());
					titleView.setTextSize(16);
					titleView.setTypeface(Typeface.DEFAULT_BOLD);
				}
				
				distanceValue = item.get("distance");
				if ((distanceValue != null) && (!distanceValue.toString().equals("")))
				{
					// The stored distance is read as kilometres and must parse as a float. In US
					// and GB locales it is shown in miles: "8.0467" becomes 8.0467 / 1.609344 =
					// 5.00 miles.
					float distance = Float.parseFloat(distanceValue.toString());
					citeView.setVisibility(View.VISIBLE);
					if ((Locale.getDefault().getCountry().equals("US")) || (Locale.getDefault().getCountry().equals("GB")))
					{
						distance = (float) (distance / 1.609344);
						citeView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_mills));
					}
					else
					{
						citeView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
					}
				}
				else
				{
					citeView.setText("");
				}
				
				String favorite = item.get("favorite");
				// Only a value of exactly 1 shows the marker, and an empty or missing value hides
				// it. A non-numeric value makes Integer.valueOf throw NumberFormatException.
				if ((favorite != null) && (!favorite.equals("")) && (Integer.valueOf(favorite) == 1))
				{
					favoriteView.setVisibility(View.VISIBLE);
				}
				else
				{
					favoriteView.setVisibility(View.GONE);
				}
				
				// A table object is created for every row drawn, and each query closes its
				// database before its result is read.
				mapListDatabase = new MapList(context, dbFileName);
				ColorsManager colorsManager = new ColorsManager(context);
				if (mapListDatabase.isTableExists())
				{
					Log.d(tag, "mapId= " + item.get("map_id"));
					fields = new String[]{"map_name"};
					// The item's map_id keys the lookup. Only the first matching row's map_name is
					// shown, and no match hides the label.
					fieldValues = mapListDatabase.select(fields, "map_id=?", new String[]{item.get("map_id")}, null, null, null, null);
					mapListDatabase.closeDatabase();
					if ((fieldValues != null) && (fieldValues.size() > 0))
					{
						typeView.setText(fieldValues.get(0).get("map_name"));
						typeView.setTextColor(colorsManager.getTitleColor());
						typeView.setVisibility(View.VISIBLE);
					}
					else
					{
						typeView.setVisibility(View.GONE);
					}
				}
				else
				{
					// Without the map list table, the same map_id is looked up as a main menu
					// button_id, and that row's title is used instead.
					mainMenuDatabase = new MainMenu(context, dbFileName);
					fields = new String[]{"title"};
					fieldValues = mainMenuDatabase.select(fields, "button_id=?", new String[]{item.get("map_id")}, null, null, null, null);
					mainMenuDatabase.closeDatabase();	
					if ((fieldValues != null) && (fieldValues.size() > 0))
					{
						typeView.setText(fieldValues.get(0).get("title"));
						typeView.setTextColor(colorsManager.getTitleColor());
						typeView.setVisibility(View.VISIBLE);
					}
					else
					{
						typeView.setVisibility(View.GONE);
					}
				}
				
				// Latitude and longitude must be present and numeric; otherwise Double.valueOf
				// throws while the row is drawn, not when it is tapped.
				final double latitude = Double.valueOf(item.get("latitude"));
				final double longitude = Double.valueOf(item.get("longitude"));

				convertView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					    MapBuilder hitBuilder = MapBuilder.createEvent("search", "poi search by name", "finish search object", null);
					    tracker.send(hitBuilder.build());
						Intent poiResultIntent = new Intent();
						poiResultIntent.putExtra("latitude", latitude);
						poiResultIntent.putExtra("longitude", longitude);
						poiResultIntent.putExtra("name", nameValue.toString());
						// The server id is passed on as the item's string, which is null when the
						// item has no such key.
						poiResultIntent.putExtra("search_server_id", item.get("server_id"));
						((SearchActivity)context).setResult(Activity.RESULT_OK, poiResultIntent);
						MyPreferencesManager preferencesManager = new MyPreferencesManager(context);
						preferencesManager.saveFloatPreferences("last_latitude", 0f);
						preferencesManager.saveFloatPreferences("last_longitude", 0f);
						preferencesManager.saveIntPreferences("last_zoom", 0);
						((SearchActivity)context).finish();
					}
				});
			}
			else
			{
				titleView.setText(mapName);
				titleView.setTextSize(20);
				titleView.setTypeface(Typeface.DEFAULT);
				citeView.setVisibility(View.GONE);
				typeView.setVisibility(View.GONE);
				favoriteView.setVisibility(View.GONE);
			
				convertView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					    MapBuilder hitBuilder = MapBuilder.createEvent("search", "poi search by name", "finish search category", null);
					    tracker.send(hitBuilder.build());
						// Constructing IntentChooser with the map id and name is the whole action
						// here. No result is set and the search activity is not finished.
						new IntentChooser(context, "map", item.get("map_id"), mapName);
					}
				});
			}
		}

		return convertView;
	}
}
