/*
 * Spice service that carries FlightsGetResultsRequest calls. It registers
 * FlightsGetResultInterface when created, points Retrofit at the flight-search host and swaps in
 * FlightsHttpClient as the transport, while the parent keeps Gson for JSON decoding.
 */
package com.beldario.appid1507.network;

import com.beldario.appid1507.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class FlightsGetResultsService extends RetrofitGsonSpiceService {

	private static final String BASE_URL = "http://api.travelpayouts.com";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate(); requests naming this interface depend on it being
        // registered here.
        addRetrofitInterface(FlightsGetResultInterface.class);
    }

	@Override
	protected String getServerUrl() {
		return BASE_URL;
	}

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder restAdapterBuilder = super.createRestAdapterBuilder();
        // Keeps the parent's settings, such as the URL and the Gson converter, and replaces only
        // the HTTP client.
        restAdapterBuilder.setClient(new FlightsHttpClient());
        return restAdapterBuilder;
    }
}
