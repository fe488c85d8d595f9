/*
 * Declares the Yandex geocoder GET, which returns the raw Retrofit response; all six query values
 * are strings, filled in by AddressYandexSearchRequest.
 */
package com.beldario.appid1507.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressYandexSearchInterface {

    @GET("/1.x/")
    retrofit.client.Response geocode(
            @Query("geocode") String query,
            @Query("format") String format,
            @Query("ll") String ll,
            @Query("spn") String spn,
            @Query("lang") String lang,
            @Query("results") String results);

}
