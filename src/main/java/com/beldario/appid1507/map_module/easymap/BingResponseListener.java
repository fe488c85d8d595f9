/*
 * Relays the outcome of a Bing address request to the map activity: a successful response goes to
 * its address handling tagged as provider 1. A failure skips that handling, only logs, and
 * redisplays whatever search results the controller already holds.
 */
package com.beldario.appid1507.map_module.easymap;

import android.util.Log;

import retrofit.client.Response;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

final class BingResponseListener implements RequestListener<Response>{
    final EasyMapActivity ac;
    BingResponseListener(EasyMapActivity activity){
        ac = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // something went wrong while executing your request
        Log.d("EasyMapActivity", "Bing Error");
        ac.searchController.showResults();
    }

    @Override
    public void onRequestSuccess(Response response) {
        // do something with the result
        Log.d("EasyMapActivity", "Bing OK");
        ac.onAddressResponse(response, 1);
    }
}
