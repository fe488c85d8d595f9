/*
 * Lists geocoded address results for the search screen, one row per result, showing the address
 * and, when a current position is known, the straight-line distance from the user. The user
 * position is read once when the adapter is built, and every row is measured against it. Tapping a
 * row inserts the address into the user table as a user point under a random server id. It then
 * zeroes the stored last latitude, longitude and zoom, and hands the coordinates, address and that
 * id back to the hosting SearchActivity before finishing it.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.DbManager;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.map_module.GeocodeResult;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class SearchByAddressAdapter extends BaseAdapter
{
	ArrayList<GeocodeResult> items;
	Context context;
	TextView titleView;
	TextView coordinateView;
	String name;
	String subtitle;
	LinearLayout layout;
	Location location;
	Location currentLocation;
	
	public SearchByAddressAdapter(final Context context, ArrayList<GeocodeResult> items, String name, String subtitle, LocationTracker currentLocationTracker)
	{
		this.items = items;
		this.context = context;
		this.name = name;
		this.subtitle = subtitle;
		// The position comes once from a newly built LocationTracker, so each row measures from
		// where the user was when the adapter was created. A null result means no distances are
		// shown.
		currentLocation = (new LocationTracker(this.context, null)).getLocation();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Rows are built only in getView, so the list gets no item object and no distinct id back
		// from this adapter.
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
		// A recycled row is reused as it is, so the title and click handler are set again below
		// for the new position.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.search_by_address_adapter, viewGroup, false);
		}
		
		final GeocodeResult result = items.get(position);
		
		location = new Location("location");
		location.setLatitude(result.getLatitude());
		location.setLongitude(result.getLongitude());
		
		float userDistance = 0;
		if (currentLocation != null)
		{
			// distanceTo gives metres, and dividing by 1000 gives kilometres: a result 2414 m away
			// gives 2.414.
			userDistance = location.distanceTo(currentLocation) / 1000;
		}
		
		titleView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_title);
		titleView.setText(result.getAddress());
		
		coordinateView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_coordinate);
		// A zero distance, which is also the case when there is no current location, leaves the
		// distance text as it was.
		if (userDistance != 0)
		{
			if ((Locale.getDefault().getCountry().equals("US")) || (Locale.getDefault().getCountry().equals("GB")))
			{
				// US and GB locales get miles: 2.414 km / 1.609344 = 1.50 miles. The value is
				// printed with two decimals in the default locale's number format.
				userDistance = (float) (userDistance / 1.609344);
				coordinateView.setText(String.format("%.2f", userDistance) + " " + context.getString(R.string.default_mills));
			}
			else
			{
				coordinateView.setText(String.format("%.2f", userDistance) + " " + context.getString(R.string.default_kilometers));
			}
		}
		
		layout = (LinearLayout) convertView.findViewById(R.id.search_by_address_adapter_layout);
		layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Save the found address as a user point and return it to the search caller
				DbManager userTable = new UserTable(context);
				ContentValues searchContentValue = new ContentValues();
				Random random = new Random();
				// nextInt can return any int, negative ones included. The same value goes into the
				// stored row and, as a string, into the returned result, so both carry the same
				// id.
				int serverId = random.nextInt();
				searchContentValue.put("server_id", serverId);
				searchContentValue.put("name", name);
				searchContentValue.put("country", "");
				searchContentValue.put("city", "");
				searchContentValue.put("address", result.getAddress());
				searchContentValue.put("icon_url", "");
				searchContentValue.put("latitude", result.getLatitude());
				searchContentValue.put("longitude", result.getLongitude());
				searchContentValue.put("more_info_url", "");
				searchContentValue.put("favorite", 0);
				searchContentValue.put("user_point", 1);
				searchContentValue.put("description", "");
				userTable.insert(searchContentValue);
				userTable.closeDatabase();
				MyPreferencesManager preferencesManager = new MyPreferencesManager(context);
				preferencesManager.saveFloatPreferences("last_latitude", 0f);
				preferencesManager.saveFloatPreferences("last_longitude", 0f);
				preferencesManager.saveIntPreferences("last_zoom", 0);
				
				// The casts that follow need the adapter's context to be a SearchActivity; any
				// other context throws ClassCastException on tap.
				Intent poiResultIntent = new Intent();
				poiResultIntent.putExtra("latitude", result.getLatitude());
				poiResultIntent.putExtra("longitude", result.getLongitude());
				poiResultIntent.putExtra("name", result.getAddress());
				poiResultIntent.putExtra("search_server_id", String.valueOf(serverId));
				((SearchActivity)context).setResult(Activity.RESULT_OK, poiResultIntent);
				((SearchActivity)context).finish();
			}
		});
		
		return convertView;
	}
}
