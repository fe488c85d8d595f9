/*
 * RoboSpice request that needs a spice service with CityChangerInterface registered, as
 * CityChangerService does; on the background thread it calls getRegions with the device language.
 */
package com.beldario.appid1507.network.city_changer;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class CityChangerRequest extends RetrofitSpiceRequest<Response, CityChangerInterface> {
    public CityChangerRequest() {
        super(Response.class, CityChangerInterface.class);
    }

    @Override
    public Response loadDataFromNetwork() {
        // getLanguage gives a lowercase ISO 639 code, such as "en" for an English locale.
        return getService().getRegions(Locale.getDefault().getLanguage());
    }
}
