/*
 * Looks up saved markers matching a query on a background thread. When the marker virtual table
 * exists, the search method is picked by the device language; otherwise the plain markers table is
 * searched. Each match is appended to the controller's shared searchResults as a MapPlace. The
 * controller is then told the marker stage for that query has finished.
 */
package com.beldario.appid1507.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.database.MarkersVirtualTable;
import com.beldario.appid1507.map_module.MapPlace;

import java.util.HashMap;
import java.util.Locale;

class LoadMarkersTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {
    final String query;
    final MapSearchController sc;

    LoadMarkersTask(MapSearchController sc, String query){
        this.sc = sc;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... items) {
        SparseArray<HashMap<String, String>> markers;
        MarkersVirtualTable mvt = new MarkersVirtualTable(sc.activity, sc.activity.mainDbFileName);
        if(mvt.isTableExistsWithoutCreating()){
            String language = Locale.getDefault().getLanguage();
            // English, German, Spanish, French, Portuguese and Italian use the Latin search; any
            // other language code, such as ru or ja, uses the non-Latin one.
            if(language.equals("en") || language.equals("de") || language.equals("es") || language.equals("fr") || language.equals("pt") || language.equals("it")){
                markers = sc.findMarkersLatin(query, mvt);
            } else {
                markers = sc.findMarkersNonLatin(query, mvt);
            }
        } else {
            // The plain table is opened only on this path and closed right after its search; the
            // virtual table is closed on both paths.
            MarkersTable mt = new MarkersTable(sc.activity, sc.activity.mainDbFileName);
            markers = sc.findMarkersInTable(query, mt);
            mt.closeDatabase();
        }
        mvt.closeDatabase();
        return markers;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> markers){
        if (markers != null && markers.size() > 0) {
            for (int i = 0; i < markers.size(); i++) {
                MapPlace pr = new MapPlace();
                HashMap<String, String> item = markers.get(i);
                pr.setName(item.get("name"));
                double la;
                // Coordinate text that is not a number becomes 0.
                try {
                    la = Double.parseDouble(item.get("latitude"));
                } catch (NumberFormatException e) {
                    la = 0;
                }
                pr.setLatitude(la);
                double lo;
                try {
                    lo = Double.parseDouble(item.get("longitude"));
                } catch (NumberFormatException e) {
                    lo = 0;
                }
                pr.setLongitude(lo);
                pr.setServerId(item.get("server_id"));

                sc.searchResults.add(pr);
            }
        }
        // Called even when no marker matched, passing the original query back.
        sc.onMarkersLoaded(query);
    }
}
