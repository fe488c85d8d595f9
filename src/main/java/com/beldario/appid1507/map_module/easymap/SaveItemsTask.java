/*
 * Writes every MapPlace in the controller's searchResults as a row of the easy-search table,
 * inside one transaction on a background thread. On the UI thread it then either refreshes the
 * activity's map or shows the results, as chosen by the flag given at construction.
 */
package com.beldario.appid1507.map_module.easymap;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1507.database.EasySearchTable;
import com.beldario.appid1507.map_module.MapPlace;

class SaveItemsTask extends AsyncTask<Void, Void, Void> {
    final MapSearchController sc;
    final boolean refreshMap;

    SaveItemsTask(MapSearchController sc, boolean refreshMap){
        this.sc = sc;
        this.refreshMap = refreshMap;
    }

    @Override
    protected Void doInBackground(Void... items) {
        // One ContentValues is reused for all rows and cleared after each insert, so no column
        // carries over to the next row.
        ContentValues cv = new ContentValues();
        EasySearchTable est = new EasySearchTable(sc.activity);
        est.createTableIfNotExists();
        try {
            est.beginTransaction();
            for (MapPlace mp : sc.searchResults){
                // Null text fields are stored as empty strings and zero coordinates as 0, so every
                // row gets the same seven columns.
                if (mp.getName() != null){
                    cv.put("name", mp.getName());
                } else {
                    cv.put("name", "");
                }

                if (mp.getAddress() != null){
                    cv.put("address", mp.getAddress());
                } else {
                    cv.put("address", "");
                }

                if (mp.getServerId() != null){
                    Log.d("EasyMapActivity", "");
                    cv.put("server_id", mp.getServerId());
                } else {
                    cv.put("server_id", "");
                }

                if (mp.getLatitude() != 0){
                    cv.put("latitude", mp.getLatitude());
                } else {
                    cv.put("latitude", 0);
                }

                if (mp.getLongitude() != 0){
                    cv.put("longitude", mp.getLongitude());
                } else {
                    cv.put("longitude", 0);
                }

                if (mp.getMapId() != null){
                    cv.put("map_id", mp.getMapId());
                } else {
                    cv.put("map_id", "");
                }

                cv.put("is_history", mp.isHistory());
                est.insert(cv);

                cv.clear();
            }
            // Reached only if every insert returns without throwing; the finally block ends the
            // transaction on either outcome while one is still open.
            est.setTransactionSuccessful();
        } finally {
            if(est.inTransaction()){
                est.endTransaction();
            }
        }
        est.closeDatabase();
        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        // True goes to the activity's map refresh instead of showing the result list.
        if(refreshMap){
            sc.activity.refreshMap();
        } else {
            sc.showResults();
        }
    }
}
