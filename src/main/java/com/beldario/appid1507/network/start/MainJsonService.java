/*
 * Same setup as the city changer service but with a different base URL: the parent Retrofit
 * builder gets FlightsHttpClient as its client, and MainJsonInterface is registered on creation so
 * MainJsonRequest can call it.
 */
package com.beldario.appid1507.network.start;

import com.beldario.appid1507.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class MainJsonService extends RetrofitGsonSpiceService {
    @Override
    protected String getServerUrl() {
        return "http://menu-server.example";

    }


    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        builder.setClient(new FlightsHttpClient());
        return builder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(MainJsonInterface.class);
    }

}
