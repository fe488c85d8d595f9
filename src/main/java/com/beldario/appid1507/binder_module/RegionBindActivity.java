/*
 * Lists regions for the user to choose from. onCreate downloads the region list through the
 * RoboSpice service below Android 5.0, or through MyTaskGet from 5.0 on. onRegionListLoaded shows
 * that list with the region containing the current location preselected, or falls back to saved
 * regions whose data files exist when the list is null. Choosing a region saves it as APP_ID, adds
 * it to the saved set "region_click_id" and opens StartActivity. The LocationTracker follows the
 * activity's pause, resume and stop.
 */
package com.beldario.appid1507.binder_module;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.map_module.LocationTracker;
import com.beldario.appid1507.network.Helper;
import com.beldario.appid1507.network.city_changer.CityChangerRequest;
import com.beldario.appid1507.network.city_changer.CityChangerService;
import com.beldario.appid1507.start.StartActivity;
import com.octo.android.robospice.SpiceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit.client.Response;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class RegionBindActivity extends SubActivity {

    ListView listView;
    ProgressBar progressBar;
    final String tag = "RegionBindActivity";
    LocationTracker locationTracker;

    /**
     * Returns the JSON value parsed from the response body, or null when the body is null, cannot
     * be read (IOException) or is not valid JSON.
     */
    Object parseResponse(final Response response) {
        Object result = null;

        try {
            String jsonString = new Helper().getMyBodyString(response);
            if (jsonString == null) {
                return result;
            }

            /** JSON parser **/
            JSONParser parser = new JSONParser();
            // A parse failure is swallowed, so null is returned just as for a missing body.
            try {
                result = parser.parse(jsonString);
            } catch (ParseException e) {
            }
            /** End JSON parser **/

            return result;
        } catch (IOException e) {
            return result;
        }
    }

    /**
     * Offline list: a saved id is shown only when both its database file and its main JSON file
     * are on disk.
     */
    final void loadSavedRegions() {
        Set<String> savedIds = myPreferencesManager.loadStringSet("region_click_id");

        ArrayList<String> items = new ArrayList<>();
        if (savedIds != null) {
            for (String itemId : savedIds) {
                Log.d(tag, "itemId= " + itemId);
                Log.d(tag, "Is id have db= " + this.hasDatabase(itemId));
                Log.d(tag, "Is id have save json= " + this.hasMainJson(itemId));
                if (this.hasDatabase(itemId) && this.hasMainJson(itemId)) {
                    items.add(itemId);
                }
            }
        }

        showRegions(items);
    }

    /**
     * itemName is null for clicks from the saved-region list, and then the name stored earlier for
     * this id is kept.
     */
    final void selectRegion(final String id, final String itemName) {
        easyTracker.send(MapBuilder.createEvent("region", "item click", "ID = " + id, null).build());

        MyPreferencesManager manager = new MyPreferencesManager(this);
        if (itemName != null) {
            manager.saveStringPreferences("region_bind_activity_name_" + id, itemName);
        }
        manager.saveStringPreferences("APP_ID", id);

        // The id set only grows; adding an id already present changes nothing.
        Set<String> set = manager.loadStringSet("region_click_id");
        if (set == null) {
            set = new HashSet<>();
        }
        set.add(id);

        manager.saveStringSet("region_click_id", set);
        startActivity(new Intent(this, StartActivity.class));
    }

    private void showRegions(final ArrayList<String> items) {
        RegionNameAdapter regionNameAdapter = new RegionNameAdapter(this, items);
        listView.setAdapter(regionNameAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, final long rowId) {
                // Row positions map straight to indexes in items, the same list the adapter shows.
                String id = items.get(position);
                selectRegion(id, null);
            }
        });
    }

    /**
     * Check is region have saved main json
     * @param dbId
     * @return true - if main json file exist
     */
    private boolean hasMainJson(String dbId) {
        // Example: id 42 maps to the external storage root followed by /mobotex/data/main_json_42.
        String path = Environment.getExternalStorageDirectory() + "/" + "mobotex" + "/data" + "/main_json_" + dbId;
        File settingsFile = new File(path);
        return settingsFile.exists();
    }

    /**
     * Check is region have saved database
     * @param dbId
     * @return true - if database exist
     */
    private boolean hasDatabase(String dbId) {
        // getDatabasePath only locates the app's databases directory. Region databases sit next to
        // user_db.sqlite, so id 42 needs main42.sqlite there.
        File databasePath = this.getDatabasePath("user_db.sqlite");
        String dbName = "main" + dbId + ".sqlite";
		if (databasePath != null) {
			String parent = databasePath.getParent();
			File file = new File(parent + "/" + dbName);
			if (file.exists()) {
				return true;
			}
		}
		return false;
    }

    /**
     * Request manager for the region list
     */
    protected SpiceManager spiceManager = new SpiceManager(CityChangerService.class);

    /**
     * Expects a JSONArray of region objects, or null. On null the saved regions are shown, and
     * because regions is then null too, the rest is skipped.
     */
    @SuppressWarnings("unchecked")
    public void onRegionListLoaded(final Object result) {
        /** Fall back to saved regions **/
        if (result == null) {
            loadSavedRegions();
        }

        JSONArray regions = (JSONArray) result;
        if (regions != null) {
            // Without a location fix, regionIndex stays 0 and the first region is highlighted.
            Location location = locationTracker.getLocation();
            int regionIndex = 0;
            if (location != null) {
                for (int i = 0; i < regions.size(); i++) {
                    JSONObject obj = (JSONObject) regions.get(i);
                    if (obj != null) {
                        Object coordinate1 = obj.get("coordinate_1"); // left lng
                        Object coordinate2 = obj.get("coordinate_2"); // bottom lat
                        Object coordinate3 = obj.get("coordinate_3"); // right lng
                        Object coordinate4 = obj.get("coordinate_4"); // top lat
                        // Regions missing any bound are skipped, and the first box that strictly
                        // contains the location wins. Example: at latitude 50.0 and longitude
                        // 30.0, a region with left 29, right 31, bottom 49 and top 51 matches, but
                        // a point exactly on an edge does not.
                        if (coordinate1 != null && coordinate2 != null && coordinate3 != null && coordinate4 != null) {
                            double left = Double.valueOf(coordinate1.toString());
                            double bottom = Double.valueOf(coordinate2.toString());
                            double right = Double.valueOf(coordinate3.toString());
                            double top = Double.valueOf(coordinate4.toString());
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            if (left < longitude && right > longitude && bottom < latitude
                                    && top > latitude) {
                                regionIndex = i;
                                break;
                            }
                        }
                    }
                }
            }

            SelectionListAdapter adapter = new SelectionListAdapter(this, regions, regionIndex);
            listView.setAdapter(adapter);
            // Scrolls the matched region into view; the adapter also receives that index.
            listView.setSelection(regionIndex);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent,
                                        final View view, final int position, final long rowId) {
                    // The listener captures regions, so clicks index into the same array the
                    // adapter shows.
                    JSONObject item = (JSONObject) regions.get(position);
                    Log.d(tag, "item= " + item);
                    if (item != null) {
                        Object id = item.get("id");
                        if (id != null) {
                            // Passing the name stores it for RegionNameAdapter, which labels saved
                            // regions by it.
                            selectRegion(id.toString(), item.get("name").toString());
                        }
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Create new layout by inflater and add into DrawerLayout
        View newContent = inflater.inflate(R.layout.standart_listview, null, false);
        // Index 0 makes the list the first child of mDrawer, drawn below the later children.
        mDrawer.addView(newContent, 0); // add in the DrawerLayout at psn

        listView = (ListView) findViewById(R.id.standart_listview_listview);
        progressBar = (ProgressBar) findViewById(R.id.standart_listview_loader);

        locationTracker = new LocationTracker(this, "");

        /** Start download **/
        spiceManager.start(this);
        Log.d(tag, "Start download");
        progressBar.setVisibility(View.VISIBLE);
        // Below 5.0 the list is cached under the key "city_changer" for 604800000 ms (7 × 24 × 60
        // × 60 × 1000, one week) before a new download. From 5.0 on, MyTaskGet fetches it with the
        // device language as lang and receives the progress bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			/* If version less then android 5.0 */
            CityChangerRequest request = new CityChangerRequest();
            long cacheExpiryDuration = 604800000L; // 1 week
            spiceManager.execute(request, "city_changer", cacheExpiryDuration, new RegionBindListener(this));
        } else {
			/* If version equal and more then android 5.0 */
            String lang = Locale.getDefault().getLanguage();
            new MyTaskGet(this, "RegionBindActivity", progressBar)
                    .execute("http://mt.api.example/appsRelations/api/getList/module/35561/v/1/?lang=" + lang);
        }
        /** end download **/

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with spiceManager.start in onCreate.
        spiceManager.shouldStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates follow the activity's visible lifecycle.
        if (locationTracker != null) {
            locationTracker.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationTracker != null) {
            locationTracker.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationTracker != null) {
            locationTracker.stop();
        }
    }

    @Override
    public void setActionBarTitle() {
    }

}
