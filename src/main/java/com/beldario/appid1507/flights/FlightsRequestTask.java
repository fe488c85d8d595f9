/*
 * Posts a flight search as JSON on a background thread and passes the parsed JSON answer, or null
 * on any failure, back to the calling FlightsSearchActivity. onPreExecute shows the optional
 * progress bar, doInBackground does the POST and the parse, and onPostExecute hides the bar and
 * hands over the result. The task must be created with a FlightsSearchActivity as its context,
 * because onPostExecute casts context to that class.
 */
package com.beldario.appid1507.flights;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the signed flight search to the flights service and hands its answer (the search id) to
 * FlightsSearchActivity; a failed request hands on null.
 */
public class FlightsRequestTask extends AsyncTask<Void, Void, Object> {

	static final String SEARCH_URL = "http://api.travelpayouts.com/v1/flight_search";

	Context context;
	String tag;
	JSONObject request;
	ProgressBar progressBar;

	public FlightsRequestTask(Context context, String tag, JSONObject request, ProgressBar progressBar) {
		this.context = context;
		this.tag = tag;
		this.request = request;
		this.progressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(SEARCH_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			// The body is the request's JSON text encoded as UTF-8, matching the Content-Type set
			// above. Closing the stream ends the body before the answer is read.
			out.write(request.toJSONString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws for an HTTP error status, so such answers end in the catch
			// below just like network or parse errors.
			return new JSONParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		} catch (Exception e) {
			Log.d(tag, "flight search failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		((FlightsSearchActivity) context).handleSearchResponse(result);
	}
}
