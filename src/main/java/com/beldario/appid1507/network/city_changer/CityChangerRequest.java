package com.beldario.appid1507.network.city_changer;

import com.octo.android.robospice.e.c.a_2;

import java.util.Locale;

import retrofit.client.Response;

public class CityChangerRequest extends a_2<Response, CityChangerInterface> {
    public CityChangerRequest() {
        super(Response.class, CityChangerInterface.class);
    }

    @Override
    public Response loadDataFromNetwork() {
        // The language code is read when the request runs, not when it is built.
        return getService().getMyThing(Locale.getDefault().getLanguage());
    }
}
