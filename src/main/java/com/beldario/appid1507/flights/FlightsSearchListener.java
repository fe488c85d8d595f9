package com.beldario.appid1507.flights;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parses a search reply and passes it to the activity. Failures resend the search at most three
 * times in a row.
 */
final class FlightsSearchListener implements RequestListener<String> {

	final FlightsSearchActivity activity;
    int retriesLeft;

	FlightsSearchListener(FlightsSearchActivity act) {
		activity = act;
        retriesLeft = 3;
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		Log.d("FlightsSearchActivity", "Request fail");
        // The counter lives in this instance and resets to 3 on a parsed reply. It counts the
        // failures and unparsable replies reported to this listener.
        if (retriesLeft != 0) {
            activity.sendSearchRequest();
            retriesLeft--;
        }
	}

	@Override
	public void onRequestSuccess(String result) {
		Log.d("FlightsSearchActivity", "Request success");
        JSONParser jp = new JSONParser();
        // A null reply does nothing. Unparsable JSON counts as a failure and uses up a retry.
        if (result != null) {
            Object response;
            try {
                response = jp.parse(result);
                retriesLeft = 3;
                activity.handleSearchResponse(response);

            } catch (ParseException ex) {
                onRequestFailure(null);
            }
        }
	}

}
