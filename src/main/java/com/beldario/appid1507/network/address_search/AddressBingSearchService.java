package com.beldario.appid1507.network.address_search;

import com.beldario.appid1507.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

/**
 * Spice service for Bing location requests. It registers AddressBingSearchInterface when created,
 * aims Retrofit at the Bing Maps host and uses FlightsHttpClient for transport, keeping the Gson
 * setup from its parent.
 */
public class AddressBingSearchService extends RetrofitGsonSpiceService {

    public static final String BASE_URL = "http://dev.virtualearth.net";

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(AddressBingSearchInterface.class);
    }

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder restAdapterBuilder = super.createRestAdapterBuilder();
        // Only the client changes; the URL and the converter come from the parent builder.
        restAdapterBuilder.setClient(new FlightsHttpClient());
        return restAdapterBuilder;
    }
}
