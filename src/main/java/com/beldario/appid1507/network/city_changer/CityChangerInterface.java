/*
 * Retrofit interface for one GET call that takes a lang query value and returns the raw response.
 */
package com.beldario.appid1507.network.city_changer;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CityChangerInterface {
    @GET("/appsRelations/api/getList/module/35561/v/1/")
    public Response getRegions(@Query("lang") String language);
}
