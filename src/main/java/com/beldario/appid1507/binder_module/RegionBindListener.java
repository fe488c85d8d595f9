/*
 * Takes the result of a RoboSpice request for the region list and passes it back to the owning
 * activity. On either outcome it hides the progress bar. On failure it falls back to the
 * activity's saved regions; on success the activity parses the response and receives the result.
 */
package com.beldario.appid1507.binder_module;

import android.util.Log;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

final class RegionBindListener implements RequestListener<Response>{

    final RegionBindActivity activity;
    RegionBindListener(RegionBindActivity activity){
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        activity.progressBar.setVisibility(View.GONE);

        Log.d("RegionBindActivity", "My Request failed" );
        activity.loadSavedRegions();


    }

    @Override
    public void onRequestSuccess(Response response) {
        Log.d("RegionBindActivity", "My Request success" );
        activity.progressBar.setVisibility(View.GONE);
        // Parsing is left to the activity, and whatever parseResponse returns is handed to
        // onRegionListLoaded as it is.
        Object result = activity.parseResponse(response);
        activity.onRegionListLoaded(result);


    }
}
