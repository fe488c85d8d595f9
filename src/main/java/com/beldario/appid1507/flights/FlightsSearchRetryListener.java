package com.beldario.appid1507.flights;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Same as FlightsSearchListener, but for the retry request and its response handler.
 */
final class FlightsSearchRetryListener implements RequestListener<String> {

	final FlightsSearchActivity activity;
    int retriesLeft;

	FlightsSearchRetryListener(FlightsSearchActivity act) {
		activity = act;
        retriesLeft = 3;
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		Log.d("FlightsSearchActivity", "Request fail");
        // At most three resends in a row. The counter belongs to this instance and resets on a
        // parsed reply.
        if (retriesLeft != 0) {
            activity.sendRetryRequest();
            retriesLeft--;
        }
	}

	@Override
	public void onRequestSuccess(String result) {
		Log.d("FlightsSearchActivity", "Request success");
        JSONParser jp = new JSONParser();
        // A null reply is ignored. A parse error counts as a failure and uses up a retry.
        if (result != null) {
            Object response;
            try {
                response = jp.parse(result);
                retriesLeft = 3;
                activity.handleRetryResponse(response);

            } catch (ParseException ex) {
                onRequestFailure(null);
            }
        }
	}

}
