/*
 * RoboSpice service that builds a Retrofit adapter against a fixed base URL, sets
 * FlightsHttpClient as its HTTP client and registers CityChangerInterface on creation, so
 * CityChangerRequest can get its proxy through getService.
 */
package com.beldario.appid1507.network.city_changer;

import com.beldario.appid1507.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class CityChangerService extends RetrofitGsonSpiceService {
    @Override
    protected String getServerUrl() {
        return "http://server.example";
    }


    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // Starting from the parent's builder keeps whatever it configured and replaces only the
        // client.
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        builder.setClient(new FlightsHttpClient());
        return builder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(CityChangerInterface.class);
    }

}
