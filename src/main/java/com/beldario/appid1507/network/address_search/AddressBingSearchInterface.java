package com.beldario.appid1507.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Declares the Bing location lookup as a GET that returns the raw Retrofit response, leaving the
 * body for callers to parse; all five query values, including maxResults, are passed as strings.
 */
public interface AddressBingSearchInterface {

    @GET("/REST/v1/Locations/")
    retrofit.client.Response findLocations(
            @Query("query") String query,
            @Query("userLocation") String userLocation,
            @Query("culture") String culture,
            @Query("key") String key,
            @Query("maxResults") String maxResults);

}
