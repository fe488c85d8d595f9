/*
 * Lists map categories by name. Tapping one under a hosting EasyMapActivity switches the category
 * or map that activity shows. Under any other host, the tap sends an analytics event and opens the
 * map through IntentChooser. The select-mode flag given at construction decides which of the two
 * EasyMapActivity actions runs.
 */
package com.beldario.appid1507.map_module;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.IntentChooser;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;

import java.util.HashMap;

public class SearchPoiCategoriesAdapter extends BaseAdapter
{
	final String tag = "SearchPoiCategories";
	Context context;
	SparseArray<HashMap<String, String>> items;
	TextView titleView;
	boolean isSelectMode;
	
	public SearchPoiCategoriesAdapter (final Context context, SparseArray<HashMap<String, String>> items, boolean isSelectMode)
	{
		super();
		this.context = context;
		this.items = items;
		this.isSelectMode = isSelectMode;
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
	public View getView(final int position, View convertView,ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.search_poi_categories_item, parent, false);
		}
		titleView = (TextView)convertView.findViewById(R.id.search_poi_categories_item_title);
		
		final HashMap<String, String> item = items.get(position);
		// A missing map_name leaves the title as the recycled view had it. Under a host other than
		// EasyMapActivity, the tap then does nothing beyond the analytics event.
		final Object name = item.get("map_name");
		if (name != null)
		{
			titleView.setText(name.toString());
		}
		convertView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final String mapId = item.get("map_id");
				// The host type is checked at tap time, so the same adapter works inside
				// EasyMapActivity and elsewhere.
				if (context instanceof EasyMapActivity)
				{
					selectMap(mapId);
				}
				else
				{
					MapBuilder hitBuilder = MapBuilder.createEvent("search_category", "button_press", item.get("map_name"), null);
					EasyTracker tracker = EasyTracker.getInstance(context);
					tracker.send(hitBuilder.build());
					if (name != null)
					{
						new IntentChooser(context, "map", mapId, name.toString());
					}
				}
			}
		});
		return convertView;
	}
	
	final void selectMap(final String mapId)
	{
		Log.d(tag, "mapId = " + mapId);
		
		// The click handler calls this only for an EasyMapActivity host. The null check covers a
		// null context.
		EasyMapActivity activity = (EasyMapActivity)context;
		if (activity != null)
		{
			// The search is reset first. Select mode then stores the id as the selected category
			// and shows it, while normal mode stores it as the current map id and reloads the map.
			activity.resetSearch();
			if (isSelectMode)
			{
				activity.selectedCategoryId = mapId;
				activity.showSelectedCategory();
			}
			else
			{
				activity.currentMapId = mapId;
				activity.reloadMap();
			}
		}
	}
}
