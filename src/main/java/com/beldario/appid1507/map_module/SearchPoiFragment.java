/*
 * Point-of-interest search screen hosted in a SearchActivity. Every text change calls search. An
 * empty query outside "routing" mode shows the default list. Otherwise a background task queries
 * MarkersTable (up to 250 rows) and MapList (up to 2 categories), adds each marker's distance from
 * the current location and puts any categories before the markers in a SearchPoiAdapter. The
 * searchTask field lets only the latest task update the list. onAttach has to run before
 * onCreateView, because the activity field is used for tracking, database access and the search
 * mode.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.database.MapList;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class SearchPoiFragment extends Fragment {

    final String tag = "SearchPoiFragment";
    View rootView;
    EditText searchField;
    ListView listView;
    ProgressBar loader;
    LinearLayout toolbar;
    /**
     * Set in onAttach by casting, so the host must be a SearchActivity.
     */
    SearchActivity activity;
    EasyTracker tracker;
    TextView hintView;
    // The latest search; an earlier one that ends later shows nothing.
    AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> searchTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        tracker = EasyTracker.getInstance(activity);
        tracker.send(MapBuilder.createEvent("search", "poi search", "loads", null).build());

        // rootView survives between onCreateView calls; it is detached from its old parent before
        // a new view is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null){
                parent.removeView(rootView);
            }
        }

        // An InflateException is ignored. rootView then keeps its earlier value, or stays null, in
        // which case no views are wired and null is returned.
        try {
            rootView = inflater.inflate(R.layout.search_poi, container, false);
        } catch (InflateException e) {
        }

        if (rootView != null){
            searchField = (EditText) rootView.findViewById(R.id.search_poi_edit_text);
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the Done action is handled: it hides the keyboard and returns true to
                    // consume the event. Other actions fall through to default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Analytics sends the typed text once the length is 4 and a start marker at
                    // length 1. The search itself runs on every change, including deletion down to
                    // an empty field.
                    if (s.length() == 4) {
                        tracker.send(MapBuilder.createEvent("search", "poi search by name", s.toString(), null).build());
                    }
                    if (s.length() == 1) {
                        tracker.send(MapBuilder.createEvent("search", "poi search by name", "start search", null).build());
                    }
                    search(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            listView = (ListView) rootView.findViewById(R.id.search_poi_listview);
            hintView = (TextView) rootView.findViewById(R.id.search_poi_hint);
            loader = (ProgressBar) rootView.findViewById(R.id.search_poi_loader);

            toolbar = (LinearLayout) rootView.findViewById(R.id.search_poi_toolbar);
            ColorsManager colorsManager = new ColorsManager(activity);
            toolbar.setBackgroundColor(colorsManager.getTitleColor());

            // In routing mode the screen opens with an empty-query search, whose patterns match
            // every marker with a name.
            if (activity.searchMode != null && activity.searchMode.equals("routing")) {
                search("");
            }
            else {
                loadDefaultList();
            }
        }

        return rootView;
    }

    final void search(final String query){
        // The condition reduces to: empty query and not routing mode. Clearing searchTask makes
        // any task still running ignore its result, so it can't overwrite the default list.
        if (query.equals("") && (activity.searchMode == null || (activity.searchMode != null && !activity.searchMode.equals("routing")))){
            searchTask = null;
            loadDefaultList();

        } else{
            AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> task = new AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>() {
                @Override
                protected void onPreExecute() {
                    Log.d(tag, "Loader is VISIBLE 1");
                    loader.setVisibility(View.VISIBLE);
                    Log.d(tag, "Loader is VISIBLE 2");
                }

                @Override
                protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {
                    Log.d(tag, "Start search");

                    // Example: "cAFE" becomes "cafe" and "Cafe", giving the patterns "%cafe%" and
                    // "%Cafe%". An empty query leaves both as "%%".
                    String lowerQuery = query.toLowerCase();
                    String newQuery = "";
                    if (!lowerQuery.equals("")){
                        String capitalizedQuery = lowerQuery.substring(0, 1).toUpperCase() + lowerQuery.substring(1);
                        newQuery = capitalizedQuery;
                        Log.d(tag, "newQuery= " + capitalizedQuery);
                    }

                    Log.d(tag, "Start search markers");
                    SparseArray<HashMap<String, String>> result = null;
                    MarkersTable markersTable = new MarkersTable(activity, activity.mainDbFileName);
                    // The last argument caps the marker rows at "250".
                    result = markersTable.select(new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url","favorite", "id", "map_id"}, "name" + " LIKE ? OR name" + " LIKE ?", new String[]{"%" + lowerQuery + "%", "%" + newQuery + "%"}, null, null, null, "250");
                    markersTable.closeDatabase();

                    MyPreferencesManager myPreferencesManager = new MyPreferencesManager(activity);
                    DistanceCalculator distanceCalculator = new DistanceCalculator(myPreferencesManager);
                    // Distances are worked out from the location helper's current location, one
                    // DistanceResult per marker row.
                    DistanceResult [] distances = distanceCalculator.calculateDistances(activity.locationHelper.getLocation(), result);

                    Log.d(tag, "Start search categories");
                    SparseArray<HashMap<String, String>> categories = new SparseArray<HashMap<String, String>>();
                    MapList mapList = new MapList(activity, activity.mainDbFileName);

                    // Categories are searched when there is no mode and the MapList table exists,
                    // or when the mode is anything other than "routing"; in routing mode none are
                    // searched.
                    if ((mapList.isTableExists() && activity.searchMode == null) || (activity.searchMode != null && !activity.searchMode.equals("routing"))){
                        categories = mapList.select(new String[]{"map_name", "map_id"}, "map_name" + " LIKE ? OR map_name" + " LIKE ?", new String[]{"%" + lowerQuery + "%", "%" + newQuery + "%"}, null, null, null, "2");
                    }
                    mapList.closeDatabase();

                    // Markers are appended after the categories at keys categoryCount, categoryCount+1, and so on. With 2
                    // categories, the first marker lands at key 2.
                    int categoryCount = categories.size();

                    // Each marker row carries its distance.
                    for (int i = 0; i < distances.length; i++) {
                        distances[i].data.put("distance", distances[i].distance+"");
                    }
                    // Found categories come first, followed by the markers with their distance
                    SparseArray<HashMap<String, String>> merged;
                    // With no categories, the marker array from the query is returned in its own
                    // order.
                    if (categoryCount > 0){
                        for (int i = 0; i < distances.length; i++) {
                            // Keys continue after the category keys, so the merged array has no
                            // gaps when the category keys are 0 to categoryCount-1.
                            categories.append(categoryCount+i, distances[i].data);
                        }
                        merged = categories;
                    }
                    else {
                        merged = result;
                    }
                    return merged;
                }

                @Override
                protected void onPostExecute(SparseArray<HashMap<String, String>> mergedArray) {
                    // Any task that is no longer the latest stops here, so an older search that
                    // finishes late can't replace newer results.
                    if (this != searchTask) {
                        return;
                    }
                    loader.setVisibility(View.GONE);
                    Log.d(tag, "result.size()= " + mergedArray.size());

                    // With no matches the adapter is removed, leaving the list empty.
                    if (mergedArray.size() > 0) {
                        SearchPoiAdapter adapter = new SearchPoiAdapter(activity, mergedArray);
                        listView.setAdapter(adapter);
                    } else {
                        listView.setAdapter(null);

                    }
                }
            };
            // From Honeycomb on, execute() runs tasks one at a time. The thread pool lets a new
            // search start while an earlier one is still running; only the latest is shown.
            searchTask = task;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            } else {
                task.execute();
            }
            // Only reached in routing mode, where the default list is shown at once and then
            // replaced when the background search delivers its results.
            if (query.equals("")){
                loadDefaultList();
            }
        }

    }

    /**
     * The list shows MapList categories in name order when that table exists. Otherwise it shows
     * the MainMenu rows of type "map" in title order through MarkersAdapter, which looks rows up
     * by key 0 to size-1.
     */
    private void loadDefaultList(){
        MapList mapList = new MapList(activity, activity.mainDbFileName);
        if (mapList.isTableExists()) {
            SparseArray<HashMap<String, String>> result = mapList.select(new String[]{"map_id", "map_name"}, "map_name" + " ASC");
            SearchPoiCategoriesAdapter adapter = new SearchPoiCategoriesAdapter(activity, result, false);
            mapList.closeDatabase();
            listView.setAdapter(adapter);

        } else {
            MainMenu menu = new MainMenu(activity, activity.mainDbFileName);
            SparseArray<HashMap<String, String>> result = menu.select(new String[]{"title", "button_id"}, "type=?", new String[]{"map"}, "title ASC");
            MarkersAdapter markersAdapter = new MarkersAdapter(activity, result);
            menu.closeDatabase();
            listView.setAdapter(markersAdapter);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (activity != null){
            // Tells the host activity each time this fragment pauses; skipped if it was never
            // attached.
            activity.onSearchFragmentPaused();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(tag, "onAttach");
        this.activity = (SearchActivity) activity;

    }
}
