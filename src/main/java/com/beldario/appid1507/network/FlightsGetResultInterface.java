/*
 * Declares the single GET call that fetches flight search results for a search uuid and decodes
 * them as a list of result entries.
 */
package com.beldario.appid1507.network;

import retrofit.http.GET;
import retrofit.http.Query;

public interface FlightsGetResultInterface {
    @GET("/v1/flight_search_results")
    FlightsGetResultContributor.List getResults(@Query("uuid") String uuid);
}
