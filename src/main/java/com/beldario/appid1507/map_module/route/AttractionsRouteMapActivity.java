/*
 * Map and list screen for the markers of one map, found in the main database by the intent's
 * type_id, with an optional name filter taken from searchQuery. getMapItems loads mapItems. Each
 * location update then builds a FavoriteRouteAdapter over markerFilter.calculateDistances for that
 * location. onResume recomputes those distances from the last stored location. Marker taps and
 * content loading are passed on to mapViewController.
 */
package com.beldario.appid1507.map_module.route;

import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MapList;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.map_module.BaseMapActivity;
import com.beldario.appid1507.map_module.CircleSmallView;
import com.beldario.appid1507.map_module.CircleView;

import java.util.HashMap;

/**
 * Markers of the map whose type_id comes from the intent, optionally narrowed by a name search and
 * listed through markerFilter.calculateDistances.
 */
public class AttractionsRouteMapActivity extends BaseMapActivity {

    final String tag = "AttractionsRouteMapA";
    /**
     * Assigned to mapType in the constructor.
     */
    public final String mode = "Editable";
    public final boolean showHeader = true;
    /**
     * Kept so that onResume can recompute distances without waiting for a new fix.
     */
    private Location lastLocation;
    public FavoriteRouteAdapter adapter;

    public AttractionsRouteMapActivity() {
        this.mapType = mode;
    }

    @Override
    protected BaseAdapter createListAdapter() {
        // Stays null until the first location update that has items creates the adapter.
        return adapter;
    }

    @Override
    protected void onLocationChanged(Location location, CircleView mapDot, CircleSmallView myMapDot) {
        lastLocation = location;
        Log.d(tag, "data.size()= " + (mapItems != null ? mapItems.size() : 0));
        // Each update with items replaces the adapter with a new one over freshly computed
        // distances. With no items, the list keeps whatever adapter it already had.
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
        // Only the marker's field map is used; the layout, callout view and map object passed in
        // are not touched here.
        if (mapViewController != null) {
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
        // Add the Text Search filter
        final boolean isFirstStart;
        // A non-empty searchQuery shows the query banner and switches the marker select below to a
        // name filter.
        if (searchQuery != null && !searchQuery.equals("")) {
            // We got a search keyword
            if (textQuery != null && textQueryLayout != null) {
                textQuery.setText(searchQuery);
                textQueryLayout.setVisibility(View.VISIBLE);
                textQueryLayout.bringToFront();
            }
            isFirstStart = true;
        } else {
            // No search query
            if (textQueryLayout != null) {
                textQueryLayout.setVisibility(View.GONE);
            }
            isFirstStart = false;
        }
        // The intent's type_id picks the map: a map_list row with that type_id supplies the
        // map_id.
        String types_id = getIntent().getStringExtra("type_id");
        // Get the map id.
        String obtainedMapId = "";
        MapList mapListTable = new MapList(this, mainDbFileName);
        SparseArray<HashMap<String, String>> mapList = mapListTable.select(
            new String[]{"map_id"}, // what to select
            "type_id=?", // where
            new String[]{types_id} // args
        );
        mapListTable.closeDatabase();

        // Only the first matching row is used; with no match, obtainedMapId keeps its initial
        // value.
        if (mapList.size() > 0) {
            HashMap<String, String> map = mapList.get(0);
            obtainedMapId = map.get("map_id");
        }
        // Get the map details.
        MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
        String[] requestFields = {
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

        if (isFirstStart) {
            String search = searchQuery;
            // Matches the query both as typed and with its first letter upper-cased, e.g. "park"
            // searches for "%park%" and "%Park%". substring(0, 1) cannot fail here because this
            // branch requires a non-empty query.
            String Search = search.substring(0, 1).toUpperCase() + search.substring(1);
            // Results are ordered by id and stored in mapItems, which the location and resume
            // handlers read later.
            mapItems = markersTable.select(requestFields,// what to select
                "map_id=? AND (name LIKE ? OR name LIKE ?)",// where
                new String[]{obtainedMapId, "%" + search + "%", "%" + Search + "%"},// args
                null,
                null,
                "id",
                null
            );
        } else {
            mapItems = markersTable.select(requestFields,// what to select
                "map_id=?",// where
                new String[]{obtainedMapId},// args
                null,
                null,
                "id",
                null
            );
        }

        markersTable.closeDatabase();
        return mapItems;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_listview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar search action opens the inherited text search dialog instead of passing
            // the item up.
            case R.id.map_favorite_list_action_bar_search:
                super.showTextSearchDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
        // The adapter exists only after onLocationChanged has run, so lastLocation has been
        // assigned by then.
        if (adapter != null) {
            adapter.setMarkers(markerFilter.calculateDistances(lastLocation, mapItems));
        }
    }

    @Override
    public void setActionBarTitle() {
        String currentTitle = getIntent().getStringExtra("title");
        // The default title is applied only when the intent carries no "title" extra; a supplied
        // title is not set here.
        if (currentTitle == null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.default_favorite));
            }
        }
    }
}
