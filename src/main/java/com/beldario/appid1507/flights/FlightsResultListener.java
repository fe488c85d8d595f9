/*
 * Passes the outcome of a RoboSpice results request to the owning FlightsResultActivity. A failure
 * calls showRequestError, and a success hands the received list to showResults. Both paths log
 * under the activity's tag first.
 */
package com.beldario.appid1507.flights;

import android.util.Log;

import com.beldario.appid1507.network.FlightsGetResultContributor;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public final class FlightsResultListener implements RequestListener<FlightsGetResultContributor.List> {

	final FlightsResultActivity activity;

	public FlightsResultListener(FlightsResultActivity act) {
		activity = act;
	}



	@Override
	public void onRequestFailure(SpiceException spiceException) {
		Log.d("FlightsResultActivity", "My Request failed");
        activity.showRequestError();
	}

	@Override
	public void onRequestSuccess(final FlightsGetResultContributor.List results) {
		Log.d("FlightsResultActivity", "My Request success");
        activity.showResults(results);
	}

}
