/*
 * Wraps one flight-results lookup as a spice request. The constructor fixes the result type and
 * the Retrofit interface, and stores the search id. The spice framework then calls
 * loadDataFromNetwork, which passes that id as the uuid query on the registered interface.
 */
package com.beldario.appid1507.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FlightsGetResultsRequest extends RetrofitSpiceRequest<FlightsGetResultContributor.List, FlightsGetResultInterface> {

    private String searchId;

    public FlightsGetResultsRequest(String searchId) {
        super(FlightsGetResultContributor.List.class, FlightsGetResultInterface.class);
        this.searchId = searchId;
    }

    @Override
    public FlightsGetResultContributor.List loadDataFromNetwork() {
        return getService().getResults(searchId);
    }
}
