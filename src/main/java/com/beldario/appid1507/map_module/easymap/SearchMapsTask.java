/*
 * Finds maps whose name contains a keyword on a background thread. It appends them to the shared
 * searchResults with only a map id and a name set, then reports completion for that keyword.
 */
package com.beldario.appid1507.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1507.database.MapList;
import com.beldario.appid1507.map_module.MapPlace;

import java.util.HashMap;

class SearchMapsTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {
    final MapSearchController sc;
    final String keyword;

    SearchMapsTask(MapSearchController sc, String keyword){
        this.sc = sc;
        this.keyword = keyword;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... items) {
        String fc = "";
        if (!keyword.equals("")){
            // Matches the keyword as typed and with its first letter capitalized: "lake" gives
            // %Lake% and %lake%. An empty keyword leaves fc empty, so both patterns are %% and any
            // name matches.
            fc = keyword.substring(0, 1).toUpperCase()+keyword.substring(1);
        }
        // Starts empty, so a missing table returns zero maps rather than null.
        SparseArray<HashMap<String, String>> maps = new SparseArray<HashMap<String, String>>();
        MapList ml = new MapList(sc.activity, sc.activity.mainDbFileName);
        if (ml.isTableExists()){
            maps = ml.select(new String[]{"map_name", "map_id"}, "map_name LIKE ? OR map_name LIKE ?",
                    new String[]{"%"+fc+"%", "%"+keyword+"%"}, null, null, null, "2");
        }
        ml.closeDatabase();
        return maps;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> maps){
        if (maps != null && maps.size() > 0) {
            for (int i = 0; i < maps.size(); i++) {
                MapPlace pr = new MapPlace();
                HashMap<String, String> item = maps.get(i);
                pr.setMapId(item.get("map_id"));
                pr.setName(item.get("map_name"));
                sc.searchResults.add(pr);
            }
        }
        // Reported even when no map matched.
        sc.onMapsLoaded(keyword);
    }
}
