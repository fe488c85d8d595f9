/*
 * RoboSpice request that asks api.php for the getMainMenu action; appId is fixed when the request
 * is built, while the language is read from the default locale each time loadDataFromNetwork runs.
 */
package com.beldario.appid1507.network.start;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class MainJsonRequest extends RetrofitSpiceRequest<Response, MainJsonInterface> {
    String appId;

    public MainJsonRequest(String appId) {
        super(Response.class, MainJsonInterface.class);
        this.appId = appId;
    }

    @Override
    public Response loadDataFromNetwork() {
        return getService().getMainJson("getMainMenu", Locale.getDefault().getLanguage(), appId);
    }
}
