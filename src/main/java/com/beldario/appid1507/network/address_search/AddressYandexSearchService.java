package com.beldario.appid1507.network.address_search;

import com.beldario.appid1507.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

/**
 * Spice service for Yandex geocode requests. It registers AddressYandexSearchInterface when
 * created, points Retrofit at the Yandex geocoder host and swaps in FlightsHttpClient for
 * transport, keeping the parent's Gson converter.
 */
public class AddressYandexSearchService extends RetrofitGsonSpiceService {

    public static final String BASE_URL = "http://geocode-maps.yandex.ru";

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(AddressYandexSearchInterface.class);
    }

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder restAdapterBuilder = super.createRestAdapterBuilder();
        // Only the HTTP client is replaced; everything else comes from the parent builder.
        restAdapterBuilder.setClient(new FlightsHttpClient());
        return restAdapterBuilder;
    }
}
