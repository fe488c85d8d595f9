/*
 * Builds one Bing location lookup. It stores the query text and the user location, then at load
 * time adds the device's language code, a key picked at random from three, and "2" as maxResults.
 */
package com.beldario.appid1507.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;
import java.util.Random;

public class AddressBingSearchRequest extends RetrofitSpiceRequest<retrofit.client.Response, AddressBingSearchInterface> {
    String query;
    String userLocation;
    String key1 = "YOUR_BING_MAPS_KEY_1";
    String key2 = "YOUR_BING_MAPS_KEY_2";
    String key3 = "YOUR_BING_MAPS_KEY_3";

    /**
     * randInt(0, 2) indexes this array, so it must keep exactly three entries.
     */
    public String[] keys = {key1, key2, key3};

    public AddressBingSearchRequest(String query, String userLocation) {
        super(retrofit.client.Response.class, AddressBingSearchInterface.class);
        this.query = query;
        this.userLocation = userLocation;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {
        return getService().findLocations(query, userLocation, Locale.getDefault().getLanguage(), keys[randInt(0, 2)], "2");
    }

    private int randInt(int min, int max) {
        Random rand = new Random();
        // nextInt(max - min + 1) gives 0 to max - min, and adding min shifts that to min..max
        // inclusive; for example, (0, 2) yields 0, 1 or 2.
        return rand.nextInt((max - min) + 1) + min;
    }
}
