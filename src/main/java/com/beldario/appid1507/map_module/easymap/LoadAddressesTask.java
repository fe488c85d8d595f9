/*
 * Searches the local database for addresses matching a query on a background thread. It uses the
 * address virtual table when that table already exists and otherwise falls back to the
 * controller's plain-table search. On the UI thread each row becomes a MapPlace appended to the
 * controller's shared searchResults, without clearing earlier entries, and the controller is then
 * asked to save.
 */
package com.beldario.appid1507.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1507.database.AddressVirtualTable;
import com.beldario.appid1507.map_module.MapPlace;

import java.util.HashMap;

class LoadAddressesTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {
    final String query;
    final MapSearchController sc;

    LoadAddressesTask(MapSearchController sc, String query){
        this.sc = sc;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String, String>> doInBackground(Void... items) {
        SparseArray<HashMap<String, String>> addresses;
        AddressVirtualTable avt = new AddressVirtualTable(sc.activity, sc.activity.mainDbFileName);
        // Checking without creating keeps the fallback reachable; the virtual table is closed
        // after either branch.
        if(avt.isTableExistsWithoutCreating()){
            addresses = sc.findAddresses(query, avt);
        } else {
            addresses = sc.findAddressesInTable(query);
        }
        avt.closeDatabase();
        return addresses;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String, String>> addresses){
        if (addresses != null && addresses.size() > 0) {
            for (int i = 0; i < addresses.size(); i++) {
                MapPlace pr = new MapPlace();
                // Rows are read by position, so keys are expected to run from 0 to size minus one.
                HashMap<String, String> item = addresses.get(i);
                // A missing or empty name falls back to the address text, so the place still gets
                // a label when msa_address is set.
                if (item.get("name") != null && !item.get("name").equals("")) {
                    pr.setName(item.get("name"));
                } else {
                    pr.setName(item.get("msa_address"));
                }
                double la;
                try {
                    // Coordinate text that is not a number becomes 0.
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
                pr.setAddress(item.get("msa_address"));
                sc.searchResults.add(pr);
            }
        }
        // Called even when nothing matched.
        sc.saveResults(false);
    }
}
