/*
 * Builds the first entries of the search list from past searches. On a background thread it reads
 * the whole history table newest first. When that table is empty and the database version is at
 * least 7, it substitutes maps whose type_id is 4 or 19. On the UI thread it clears the
 * controller's shared searchResults, converts at most two rows into MapPlace objects flagged as
 * history, and asks the controller to save them.
 */
package com.beldario.appid1507.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1507.database.EasySearchHistoryTable;
import com.beldario.appid1507.database.MapList;
import com.beldario.appid1507.map_module.MapPlace;

import java.util.HashMap;

class LoadHistoryTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {
    final MapSearchController sc;

    LoadHistoryTask(MapSearchController sc){
        this.sc = sc;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... items) {
        EasySearchHistoryTable esht = new EasySearchHistoryTable(sc.activity);
        // Creating the table first means a first run reads an empty table, which leads to the map
        // fallback below.
        esht.createTableIfNotExists();
        SparseArray<HashMap<String, String>> history = esht.select(esht.ALL_COLUMNS, "_id DESC");
        esht.closeDatabase();

        if(history.size() == 0){//taking maps of types 4 and 19 if user has no history
            MapList ml = new MapList(sc.activity, sc.activity.mainDbFileName);
            // Below version 7 no fallback is queried and the empty history is returned as is.
            if (sc.dbVersion >= 7){
                history = ml.select(new String[]{"map_id", "map_name"}, "type_id=? OR type_id=?", new String[]{"4", "19"});
                for (int j = 0; j < history.size(); j++){
                    HashMap<String, String> hm = history.get(j);
                    // Only map_id and map_name are selected, so map_name is copied under name for
                    // the conversion code below.
                    hm.put("name", hm.get("map_name"));
                    history.append(j, hm);
                }
            }
            ml.closeDatabase();
        }
        return history;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> history){
        // Clearing here makes history the start of a new result list; the other load tasks only
        // append.
        sc.searchResults.clear();
        if (history != null && history.size() > 0) {
            // Caps the list at two: with 5 history rows only the newest two (highest _id) are
            // used; with 1 row, just that one.
            int historyLength = history.size() < 2 ? history.size()
                    : 2;
            for (int i = 0; i < historyLength; i++) {
                MapPlace pr = new MapPlace();
                HashMap<String, String> item = history.get(i);
                Log.d("EasyMapActivity", "item= " + item);
                pr.setName(item.get("name"));
                String latitude = item.get("latitude");
                // Each field is set only when present, so a fallback map row gets just a name and
                // a map id while its coordinates are left unset.
                if (latitude != null) {
                    double la = 0.0;
                    try {
                        la = Double.parseDouble(latitude);
                    } catch (NumberFormatException e) {
                        la = 0;
                    }
                    pr.setLatitude(la);
                }
                if (item.get("longitude") != null) {
                    double lo = 0.0;
                    try {
                        lo = Double.parseDouble(item.get("longitude"));
                    } catch (NumberFormatException e) {
                        lo = 0;
                    }
                    pr.setLongitude(lo);
                }
                if (item.get("server_id") != null) {
                    pr.setServerId(item.get("server_id"));
                }
                if (item.get("map_id") != null) {
                    pr.setMapId(item.get("map_id"));
                }
                if (item.get("address") != null) {
                    pr.setAddress(item.get("address"));
                }

                pr.setHistory(true);

                sc.searchResults.add(pr);
            }
        }
        sc.saveResults(false);
    }
}
