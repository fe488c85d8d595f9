/*
 * Lets the user type a latitude and a longitude, each split into a whole part and a fractional
 * part, and turns them into a map point. The fragment must be attached to a SearchActivity, which
 * is kept for results and pause callbacks. Pressing the search button parses both coordinates and
 * inserts them into the user table as a user point under a random server id. It then zeroes the
 * stored last latitude, longitude and zoom, and returns the coordinates and id to the activity
 * before finishing it. Each view creation and each button press also sends an analytics event.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.DbManager;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.MyPreferencesManager;

import java.util.Random;

public class SearchCoordinatesFragment extends Fragment
{
	final String tag = "SearchCoordinates";
	EasyTracker tracker;
	View view;
	SearchActivity activity;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Log.d(tag, "onAttach");
		// A host other than SearchActivity fails here with ClassCastException.
		this.activity = (SearchActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		Log.d(tag, "onCreateView");
		// A view kept from an earlier creation is detached from its old parent before a new one is
		// inflated.
		if (view != null)
		{
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null)
			{
				parent.removeView(view);
			}
		}
		try
		{
			// If inflation throws, the exception is dropped and view keeps its previous value,
			// which is null on the first creation. The null check below then skips all wiring and
			// the method returns that value.
			view = inflater.inflate(R.layout.search_coordinates, viewGroup, false);
		}
		catch (InflateException e)
		{
		}
		
		tracker = EasyTracker.getInstance(activity);
		MapBuilder hitBuilder = MapBuilder.createEvent("search", "coordinates search", "loads", null);
		tracker.send(hitBuilder.build());
		
		if (view != null)
		{
			final EditText latitudeStartEdit = (EditText)view.findViewById(R.id.search_coordinates_latitude_start1);
			final EditText latitudeEndEdit = (EditText)view.findViewById(R.id.search_coordinates_latitude_end1);
			final EditText longitudeStartEdit = (EditText)view.findViewById(R.id.search_coordinates_longitude_start1);
			final EditText longitudeEndEdit = (EditText)view.findViewById(R.id.search_coordinates_longitude_end1);
			Button buttonSearch = (Button)view.findViewById(R.id.search_coordinates_search);
			ColorsManager colorsManager = new ColorsManager(activity);
			buttonSearch.setBackgroundColor(colorsManager.getTitleColor());
			buttonSearch.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
				    MapBuilder hitBuilder = MapBuilder.createEvent("search", "coordinates search", "search press", null);
				    tracker.send(hitBuilder.build());
				    
					// Each coordinate is typed as an integer part and a fractional part
					double latitudeStart, longitudeStart;
					try {
						latitudeStart = Float.parseFloat(latitudeStartEdit.getText().toString() + "." + latitudeEndEdit.getText().toString());
						// The parts join as "12" + "." + "345", giving 12.345; "-12" and "5" give
						// -12.5. Parsing goes through float, so only about seven significant digits
						// survive. Both parts empty gives "." and is refused.
						longitudeStart = Float.parseFloat(longitudeStartEdit.getText().toString() + "." + longitudeEndEdit.getText().toString());
					} catch (NumberFormatException e) {
						// Reached when a joined string is not a number, such as one containing
						// letters. A single empty part still parses: "7" and "" give "7." = 7.0,
						// and "" and "5" give ".5" = 0.5.
						Toast.makeText(activity, R.string.all_fields_required, Toast.LENGTH_SHORT).show();
						return;
					}
					
					DbManager userTable = new UserTable(activity);
					ContentValues searchContentValue = new ContentValues();
					Random random = new Random();
					int serverId = random.nextInt();
					searchContentValue.put("server_id", serverId);
					// The name is the two doubles joined by a comma. Because each value went
					// through float first, the text can show more digits than were typed.
					searchContentValue.put("name", latitudeStart + ", " + longitudeStart);
					searchContentValue.put("country", "");
					searchContentValue.put("city", "");
					searchContentValue.put("address", "");
					searchContentValue.put("icon_url", "");
					searchContentValue.put("latitude", latitudeStart);
					searchContentValue.put("longitude", longitudeStart);
					searchContentValue.put("more_info_url", "");
					searchContentValue.put("favorite", 0);
					searchContentValue.put("user_point", 1);
					searchContentValue.put("description", "");
					userTable.insert(searchContentValue);
					// The database is closed right after the single insert, before the result is
					// set.
					userTable.closeDatabase();
					MyPreferencesManager preferencesManager = new MyPreferencesManager(activity);
					preferencesManager.saveFloatPreferences("last_latitude", 0f);
					preferencesManager.saveFloatPreferences("last_longitude", 0f);
					preferencesManager.saveIntPreferences("last_zoom", 0);
					
					Intent poiResultIntent = new Intent();
					poiResultIntent.putExtra("latitude", latitudeStart);
					poiResultIntent.putExtra("longitude", longitudeStart);
					// The returned id is the string form of the same random int stored in the row,
					// so the result and the row match.
					poiResultIntent.putExtra("search_server_id", String.valueOf(serverId));
					activity.setResult(Activity.RESULT_OK, poiResultIntent);
					activity.finish();
				}
			});
		}
		
		return view;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
 		// Each pause is reported to the activity. This uses the reference set in onAttach, so the
 		// fragment must have been attached first.
 		activity.onSearchFragmentPaused();
	}
}
