/*
 * Map and list screen for all markers the user has marked as favorite, read from the user table
 * whatever map they belong to. getMapItems loads mapItems. Each location update wraps the result
 * of markerFilter.calculateDistances in a FavoriteRouteAdapter. onResume recomputes those
 * distances from the last stored location. Marker taps and content loading go to
 * mapViewController.
 */
package com.beldario.appid1507.map_module.route;

import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.database.VersionTable;
import com.beldario.appid1507.map_module.BaseMapActivity;
import com.beldario.appid1507.map_module.CircleSmallView;
import com.beldario.appid1507.map_module.CircleView;

import java.util.HashMap;

public class FavoriteRouteMapActivity extends BaseMapActivity {

    final String tag = "FavoriteRouteMapAc-ty";
    private FavoriteRouteAdapter adapter;
    /**
     * Saved on each location update for the distance refresh in onResume.
     */
    private Location lastLocation;
    public final String mode = "Editable";

    public FavoriteRouteMapActivity() {
        this.mapType = mode;
    }

    @Override
    protected BaseAdapter createListAdapter() {
        // Null until a location update finds favorites.
        return adapter;
    }

    @Override
    protected void onLocationChanged(Location location, CircleView mapDot, CircleSmallView myMapDot) {
        lastLocation = location;
        Log.d(tag, "data.size()= " + (mapItems != null ? mapItems.size() : 0));
        // No adapter is built while there are no favorites, so the list keeps whatever adapter it
        // already had.
        if (mapItems != null && mapItems.size() > 0) {
            hideButtons();
            setupMapButton(1);
            adapter = new FavoriteRouteAdapter(this, markerFilter.calculateDistances(location, mapItems), easyTracker);
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void showMapDetails(HashMap<String, String> map, RelativeLayout layout, View callout, GoogleMap mGoogleMap) {

        if (mapViewController != null) {
            // Only the marker data goes to the controller; the other arguments are not used here.
            mapViewController.showMarker(map);
        }
    }

    @Override
    protected void loadMapContent() {

        if (mapViewController != null) {
            mapViewController.clear();
        }
    }

    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        //Проверяем версию базы
        int isInstalled = 0;
        final VersionTable versionTable = new VersionTable(this, mainDbFileName);
        if (versionTable.isTableExists()) {
            SparseArray<HashMap<String, String>> fileList = versionTable.select(
                new String[]{"sqlite"}// what to select
            );
            if (fileList != null && fileList.size() != 0) {
                HashMap<String, String> map = fileList.get(0);
                isInstalled = Integer.valueOf(map.get("sqlite"));
            }
        }
        // Closed in every case, including when the table does not exist.
        versionTable.closeDatabase();

        String[] requestFields;
        boolean newVersion = (isInstalled > 1) ? true : false;
        if (newVersion) {
            requestFields = new String[]{
                "latitude",
                "longitude",
                "name",
                "icon_url",
                "server_id",
                "more_info_url",
                "favorite",
                "id",
                "map_id",
                "map_name",
                "descriptionAuthor",
                "website",
                "ratingPlus",
                "ratingMinus",
                "author"
            };
        } else {
            requestFields = new String[]{
                "latitude",
                "longitude",
                "name",
                "icon_url",
                "server_id",
                "more_info_url",
                "favorite",
                "id",
                "map_id",
                "map_name"
            };
        }


        final UserTable usersTable = new UserTable(this);
        // Selects rows whose favorite column is "1", ordered by id and with no map filter, so
        // favorites from every map appear together.
        mapItems = usersTable.select(new String[]{
                "latitude",
                "longitude",
                "name",
                "icon_url",
                "server_id",
                "more_info_url",
                "favorite",
                "id",
                "map_id",
                "map_name"
            },// what to select
            "favorite=?",// where
            new String[]{"1"},// args
            null,
            null,
            "id",
            null
        );
        usersTable.closeDatabase();
        return mapItems;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
        if (adapter != null) {
            // The adapter exists only after onLocationChanged has run, so lastLocation has been
            // assigned by then.
            adapter.setMarkers(markerFilter.calculateDistances(lastLocation, mapItems));
        }
    }

    @Override
    public void setActionBarTitle() {
        String currentTitle = getIntent().getStringExtra("title");
        // The default favorites title is applied only when the intent has no "title" extra.
        if (currentTitle == null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.default_favorite));
            }
        }
    }
}
