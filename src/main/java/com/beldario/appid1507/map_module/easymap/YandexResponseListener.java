/*
 * Forwards a Yandex address request's outcome to the activity with provider code 0: the response
 * on success, or null on failure. Unlike the Bing listener, a failure still goes through the
 * activity's address handling.
 */
package com.beldario.appid1507.map_module.easymap;

import retrofit.client.Response;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

final class YandexResponseListener implements RequestListener<Response>{
    final EasyMapActivity ac;
    YandexResponseListener(EasyMapActivity activity){
        ac = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // something went wrong while executing your request
        ac.onAddressResponse(null, 0);
    }

    @Override
    public void onRequestSuccess(Response response) {
        // do something with the result
        ac.onAddressResponse(response, 0);
    }
}
