/*
 * Turns the raw text of a geocoding response into MapPlace entries off the UI thread and appends
 * them to the controller's shared searchResults, then asks the controller to save. Provider 1
 * selects the Bing parser and any other value selects the Yandex parser. These match the codes 1
 * and 0 that the Bing and Yandex listeners hand to the activity.
 */
package com.beldario.appid1507.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1507.map_module.GeocodeResult;
import com.beldario.appid1507.map_module.MapPlace;
import com.beldario.appid1507.network.address_search.BingResultParser;
import com.beldario.appid1507.network.address_search.YandexResultParser;

import java.util.ArrayList;
import java.util.Collections;

class ParseAddressesTask extends AsyncTask<Void, Void, ArrayList<MapPlace>> {
    final String responseText;
    final int provider;
    final MapSearchController sc;

    ParseAddressesTask(MapSearchController sc, String responseText, int provider){
        this.sc = sc;
        this.responseText = responseText;
        this.provider = provider;
    }

    @Override
    protected ArrayList<MapPlace> doInBackground(Void... items) {
        ArrayList<MapPlace> parsedAddresses = null;
        // A null response text yields a null list, so nothing is added but saving still runs.
        if (responseText != null) {
            ArrayList<GeocodeResult> addressResultList;
            if (provider == 1) {
                addressResultList = new BingResultParser().parseBingAddress(responseText);
            } else {
                addressResultList = new YandexResultParser().parseYandexAddress(responseText);
            }
            if (addressResultList != null && addressResultList.size() > 0) {
                parsedAddresses = new ArrayList<MapPlace>();
                for (GeocodeResult gr : addressResultList) {
                    MapPlace pr = new MapPlace();
                    Double latitude = gr.getLatitude();
                    // A zero coordinate is treated as absent and left unset on the place.
                    if (latitude != 0) {
                        pr.setLatitude(latitude);
                    }
                    Double longitude = gr.getLongitude();
                    if (longitude != 0) {
                        pr.setLongitude(longitude);
                    }
                    if (gr.getAddress() != null) {
                        pr.setAddress(gr.getAddress());
                        // The address doubles as the display name.
                        pr.setName(gr.getAddress());
                    }
                    parsedAddresses.add(pr);
                }
                // Reversing puts the parser's last result first: parsed A, B, C are appended as C,
                // B, A.
                Collections.reverse(parsedAddresses);
            } else {
                Log.d("EasyMapActivity", "Parser is null");
            }
        }
        return parsedAddresses;
    }

    @Override
    protected void onPostExecute(ArrayList<MapPlace> parsedAddresses){
        if(parsedAddresses != null){
            for(MapPlace mp : parsedAddresses){
                sc.searchResults.add(mp);
            }
        }
        sc.saveResults(false);
    }
}
