package com.beldario.appid1507.start;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

/**
 * Hands the main JSON that robospice loaded (API < 21) to the start's DbUpdater; a failed request
 * hands on null.
 */
public class MainJsonRequestListener implements RequestListener<Response> {

	StartActivity activity;

	public MainJsonRequestListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestSuccess(Response response) {
		activity.dbUpdater.onMainJsonLoaded(activity.parseResponse(response));
	}

	@Override
	public void onRequestFailure(SpiceException e) {
		activity.dbUpdater.onMainJsonLoaded(null);
	}
}
