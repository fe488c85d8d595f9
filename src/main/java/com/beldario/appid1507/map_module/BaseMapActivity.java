/*
 * Reads the point id, server id and start mode from the launching intent, builds the shared map
 * layout, and switches between a list and a map fragment (raster or vector, chosen by getMapType).
 * Subclasses supply the points through getMapItems and react to a location through
 * onLocationChanged. After a search result or a text query, the base runs getMapItems, then
 * onLocationChanged with the tracker's last fix, then loadMapContent, in that order. mapTrigger
 * records whether the list or the map is shown, and it is saved for routes. The vector offline map
 * is downloaded with DownloadHelper, unzipped by UnZipTask and read from external storage under
 * mobotex.
 */
package com.beldario.appid1507.map_module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.DownloadManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1507.R;
import com.beldario.appid1507.billing.BillingHelper;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.DownloadHelper;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.IntentChooser;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.map_module.contact_page.NormalContactPageActivity;

import org.osmdroid.util.GeoPoint;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * A screen of map points: their list with distances and their map (the raster osmdroid map or the
 * vector mapsforge map, by map_setting_type_user), with the info panel of a tapped point.
 * Subclasses say which points and how the list shows them.
 */
public abstract class BaseMapActivity extends SubActivity {

	/**
	 * Values returned by getMapType; in showSelectedFragment any type other than RASTER selects
	 * the vector fragment.
	 */
	public static final int RASTER = 1;
	public static final int VECTOR = 2;
	/**
	 * Request code for SearchActivity; onActivityResult acts only on results that carry it.
	 */
	static final int SEARCH = 3131;

	protected String mapType;
	/**
	 * Points keyed by position, each a column-to-text map; calculateCenterPoint reads their
	 * latitude and longitude entries, and FavoriteMapActivity replaces the whole array in
	 * getMapItems.
	 */
	public SparseArray<HashMap<String, String>> mapItems = new SparseArray<HashMap<String, String>>();
	public String mapId;
	public String serverId;
	/**
	 * Shown mode: "list", "offline_map" after the map button is pressed, or whatever map_trigger
	 * the intent carried; at start, anything but "list" opens the map.
	 */
	public String mapTrigger;
	/**
	 * The last text query, used to prefill the search dialog.
	 */
	public String searchQuery;
	public TextView textQuery;
	public View textQueryLayout;
	public ListView listView;
	View listLayout;
	CircleView circleView;
	CircleSmallView smallCircleView;
	public Logger logger = Helper.getMyLog(BaseMapActivity.class.getName());
	public MapViewController mapViewController;
	public BillingHelper billingHelper;
	/**
	 * Set only while the vector map is shown and null for the raster map, so checkOfflineMapStatus
	 * and MapViewController.refresh test it first.
	 */
	public VectorMapFragment offlineMapFragment;
	public VectorMapFragment onlineMapFragment;
	/**
	 * Created by startOfflineDownload, which must run before unzipOfflineMap.
	 */
	public UnZipTask unzipTask;
	public DistanceCalculator markerFilter;
	public LocationTracker locationTracker;
	public DownloadHelper downloadHelper;
	public RelativeLayout mapLayout;
	Button listButton;
	Button mapButton;

	protected abstract BaseAdapter createListAdapter();

	protected abstract void onLocationChanged(Location location, CircleView circleView, CircleSmallView smallCircleView);

	protected void showMapDetails(HashMap<String, String> map, RelativeLayout mapDetails, View mapView, GoogleMap googleMap) {
		mapViewController.showMapDetails(map, mapDetails, mapView, googleMap);
	}

	protected void loadMapContent() {
		mapViewController.loadContent();
	}

	protected abstract SparseArray<HashMap<String, String>> getMapItems();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// map_id, when present, wins over url; with neither extra the id is the empty string.
		mapId = intent.getStringExtra("url") == null ? "" : intent.getStringExtra("url");
		if (intent.getStringExtra("map_id") != null) {
			mapId = intent.getStringExtra("map_id");
		}
		serverId = intent.getStringExtra("server_id");
		// Without map_trigger the screen opens on the list.
		mapTrigger = intent.getStringExtra("map_trigger") == null ? "list" : intent.getStringExtra("map_trigger");
		// The base layout is inserted as the drawer's first child, ahead of the views it already
		// holds.
		mDrawer.addView(getLayoutInflater().inflate(R.layout.base_map, null), 0);
		textQuery = (TextView) findViewById(R.id.base_map_text_query);
		textQueryLayout = findViewById(R.id.base_map_text_query_layout);
		listView = (ListView) findViewById(R.id.base_map_list);
		listLayout = findViewById(R.id.base_map_list_layout);
		circleView = (CircleView) findViewById(R.id.base_map_circle);
		smallCircleView = (CircleSmallView) findViewById(R.id.base_map_small_circle);
		// One listener, shared by both favourite circles, opens the favourites screen.
		View.OnClickListener openFavorites = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new IntentChooser(BaseMapActivity.this, "favorites", "", "");
			}
		};
		circleView.setOnClickListener(openFavorites);
		smallCircleView.setOnClickListener(openFavorites);
		mapLayout = (RelativeLayout) findViewById(R.id.base_map_layout);
		listButton = (Button) findViewById(R.id.base_map_list_button);
		mapButton = (Button) findViewById(R.id.base_map_map_button);
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapTrigger = "offline_map";
				showSelectedFragment();
			}
		});
		// These are built after mapLayout is found and before MapViewController, whose constructor
		// reads mapLayout and locationTracker.
		downloadHelper = new DownloadHelper(this);
		markerFilter = new DistanceCalculator(myPreferencesManager);
		locationTracker = new LocationTracker(this, "BaseMapActivity");
		mapViewController = new MapViewController(this);
		// The return value is ignored here; the base sees the points only through what the
		// subclass stores, as FavoriteMapActivity does in mapItems.
		getMapItems();
		// The fix may be null before any provider has reported, so onLocationChanged must accept a
		// missing location.
		onLocationChanged(locationTracker.getLocation(), circleView, smallCircleView);
		if (mapTrigger.equals("list")) {
			showList();
		} else {
			showSelectedFragment();
		}
		// With isNeedShowSearch, SearchActivity opens at once; its answer arrives in
		// onActivityResult under SEARCH.
		if (intent.getBooleanExtra("isNeedShowSearch", false)) {
			startActivityForResult(new Intent(this, SearchActivity.class), SEARCH);
		}
	}

	/**
	 * The point found by the search that this screen was opened with is shown on its own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search, or one with no data, leaves the shown points as they were.
		if (requestCode == SEARCH && resultCode == RESULT_OK && data != null) {
			// The chosen point's server id replaces serverId; then the points are reloaded,
			// distances recomputed and markers redrawn, in that order.
			serverId = data.getStringExtra("search_server_id");
			getMapItems();
			onLocationChanged(locationTracker.getLocation(), circleView, smallCircleView);
			loadMapContent();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates are removed while the screen is hidden and requested again in onResume.
		locationTracker.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		locationTracker.resume();
	}

	@Override
	public void onDestroy() {
		// Updates are removed before the activity is torn down.
		locationTracker.stop();
		super.onDestroy();
	}

	void showList() {
		// Setting mapTrigger here lets saveMapTriggerForRoute record the list mode.
		mapTrigger = "list";
		listLayout.setVisibility(View.VISIBLE);
		new FavoriteHelper(this).refreshFavoriteView(circleView, smallCircleView, false);
		mapLayout.setVisibility(View.GONE);
		setupMapButton(1);
	}

	public void hideButtons() {
		// Both buttons disappear; the next setupMapButton call makes one of them visible again.
		listButton.setVisibility(View.GONE);
		mapButton.setVisibility(View.GONE);
	}

	/**
	 * Shows the button that switches away from the shown mode: 1 while the list is shown (to the
	 * map), 2 while the map is shown (to the list).
	 */
	public void setupMapButton(int mode) {
		mapButton.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		listButton.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 1 for the raster map, 2 for the vector map: the user's choice, else the guide's default.
	 */
	public int getMapType() {
		// 0 means the user made no choice; then a server value of 0 gives RASTER and any other
		// gives VECTOR. For example, user 0 with server 3 gives 2, and user 1 gives 1 whatever the
		// server says.
		int type = myPreferencesManager.loadIntPreferences("map_setting_type_user");
		if (type == 0) {
			type = myPreferencesManager.loadIntPreferences("map_setting_type_server") == 0 ? RASTER : VECTOR;
		}
		return type;
	}

	public void showSelectedFragment() {
		listLayout.setVisibility(View.GONE);
		mapLayout.setVisibility(View.VISIBLE);
		setupMapButton(2);
		Fragment fragment;
		if (getMapType() == RASTER) {
			fragment = new RasterMapFragment();
			// Cleared so that checkOfflineMapStatus and MapViewController.refresh skip the raster
			// map.
			offlineMapFragment = null;
		} else {
			offlineMapFragment = new VectorMapFragment();
			fragment = offlineMapFragment;
		}
		// Replaces whatever fragment the container held and commits at once, even after state was
		// saved, so the new fragment exists when this method returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.base_map_container, fragment).commitNowAllowingStateLoss();
	}

	public void setOfflineTabColors() {
		mapButton.setBackgroundColor(new ColorsManager(this).getTitleColor());
	}

	/**
	 * The middle of the points; its altitude carries the zoom level (pref map_zoom, else 14).
	 */
	public GeoPoint calculateCenterPoint() {
		double latitude = 0;
		double longitude = 0;
		int count = 0;
		// Averages the parsable points: (10, 20) and (12, 24) give (11, 22). A point whose
		// latitude or longitude is missing or not a number is logged and not counted.
		for (int i = 0; i < mapItems.size(); i++) {
			try {
				latitude += Double.parseDouble(mapItems.valueAt(i).get("latitude"));
				longitude += Double.parseDouble(mapItems.valueAt(i).get("longitude"));
				count++;
			} catch (NullPointerException | NumberFormatException e) {
				logger.info("point without coordinates");
			}
		}
		int zoom = 14;
		// A map_zoom that does not parse as an integer keeps 14.
		try {
			zoom = Integer.parseInt(myPreferencesManager.loadStringPreferences("map_zoom"));
		} catch (NumberFormatException e) {
			logger.info("no map_zoom");
		}
		// With no usable point the centre is 0, 0 at the chosen zoom.
		return count == 0 ? new GeoPoint(0.0, 0.0, zoom) : new GeoPoint(latitude / count, longitude / count, zoom);
	}

	/**
	 * The offline map is a paid feature where the guide says so (is_offline_map_paid not "0"):
	 * without a purchase (offline_map_access 1) the purchase dialog is shown.
	 */
	public void showPurchaseDialog() {
		String paid = myPreferencesManager.loadStringPreferences("is_offline_map_paid");
		// For example, is_offline_map_paid "1" with offline_map_access 0 shows the dialog, while
		// "" or "0", or access 1, shows nothing.
		if (!paid.equals("") && !paid.equals("0") && myPreferencesManager.loadIntPreferences("offline_map_access") != 1) {
			// BillingHelper is built on first need and reused by later calls.
			if (billingHelper == null) {
				billingHelper = new BillingHelper(this, false);
			}
			billingHelper.showPurchaseDialog();
		}
	}

	public void restartApp() {
		Helper.restartApp(this);
	}

	public boolean shouldShowAds() {
		// Ads stay on unless offline_map_access is 1, the purchased state.
		return myPreferencesManager.loadIntPreferences("offline_map_access") != 1;
	}

	public void saveMapTriggerForRoute() {
		myPreferencesManager.saveStringPreferences("route_map_trigger", mapTrigger);
	}

	public void openContactPage(HashMap<String, String> point) {
		Intent intent = new Intent(this, NormalContactPageActivity.class);
		intent.putExtra("map_id", point.get("map_id"));
		intent.putExtra("server_id", point.get("server_id"));
		// id is passed as an int only when present; it must then be decimal text, or parseInt
		// throws NumberFormatException.
		if (point.get("id") != null) {
			intent.putExtra("id", Integer.parseInt(point.get("id")));
		}
		startActivity(intent);
	}

	public String vectorMapName() {
		// Every ".zip" in the name is removed: offline_map_name "city.zip" gives "city".
		return myPreferencesManager.loadStringPreferences("offline_map_name").replace(".zip", "");
	}

	public void unzipOfflineMap() {
		unzipTask.execute();
	}

	public void checkOfflineMapStatus() {
		// While the raster map is shown this is null and nothing is refreshed.
		if (offlineMapFragment != null) {
			offlineMapFragment.refreshMap();
		}
	}

	public void startOfflineDownload() {
		// The unzip task and the completion receiver are created for the same map name before the
		// download begins, so the receiver is registered before DownloadManager can report
		// completion; each call registers another receiver.
		unzipTask = new UnZipTask(this, vectorMapName());
		MapForgeDownloadReceiver receiver = new MapForgeDownloadReceiver(this, downloadHelper, vectorMapName());
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// An empty offline_map_file_size_v2 passes size 0. The URL's ".zip" becomes "-v2.zip", so
		// ".../city.zip" becomes ".../city-v2.zip", and the file is saved as "city.zip".
		String size = myPreferencesManager.loadStringPreferences("offline_map_file_size_v2");
		downloadHelper.beginDownload(size.equals("") ? 0 : Float.parseFloat(size),
				myPreferencesManager.loadStringPreferences("offline_map_url").replace(".zip", "-v2.zip"),
				vectorMapName() + ".zip", DownloadHelper.VECTOR_MAP, true);
	}

	public void cancelDownload() {
		downloadHelper.stopDownload(DownloadHelper.VECTOR_MAP);
		// After the download stops, the vector fragment, if shown, refreshes its state.
		checkOfflineMapStatus();
	}

	public File vectorMapFile() {
		String name = vectorMapName();
		// For map name "city" this is <external storage>/mobotex/city-gh/city.map.
		return new File(Environment.getExternalStorageDirectory(), "mobotex/" + name + "-gh/" + name + ".map");
	}

	/**
	 * Asks for a name to look for among the points, then shows the points that match.
	 */
	public void showTextSearchDialog() {
		final EditText input = new EditText(this);
		// Prefilled with the previous query.
		input.setText(searchQuery);
		new AlertDialog.Builder(this).setView(input)
				.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK stores the text and reloads points, distances and markers in the same
						// order as a search result; Cancel changes nothing.
						searchQuery = input.getText().toString();
						getMapItems();
						onLocationChanged(locationTracker.getLocation(), circleView, smallCircleView);
						loadMapContent();
					}
				}).setNegativeButton(R.string.default_cancel, null).show();
	}
}
