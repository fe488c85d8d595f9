/*
 * Loads the results of one flight search by its id (the intent extra uuid) with MyTaskGet and
 * lists every proposal as a row ordered by PriceComparator. Results are handed in either as a
 * parsed list of chunks (onFlightsLoaded) or as FlightsGetResultContributor objects (showResults).
 * showResults first rewraps each contributor as a map that holds only proposals, and both paths
 * end in showOffers. row flattens each proposal into a string map, and id replaces dates and
 * airports with small numbers kept in dateIds and airportIds. These maps go to
 * FlightsResultAdapter together with the rows.
 */
package com.beldario.appid1507.flights;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.network.FlightsGetResultContributor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The offers of a flight search (extra uuid), cheapest first: price, carriers and each flight's
 * dates, times, airports and duration.
 */
public class FlightsResultActivity extends SubActivity {

	static final String RESULTS_URL = "http://api.travelpayouts.com/v1/flight_search_results?uuid=";

	ListView resultsList;
	TextView messageView;
	/**
	 * These map each distinct date or airport string to the order in which it was first seen. They
	 * live as long as the activity and keep growing over every call of showOffers, so a value
	 * keeps its number between loads.
	 */
	HashMap<String, Integer> dateIds = new HashMap<String, Integer>();
	HashMap<String, Integer> airportIds = new HashMap<String, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(getLayoutInflater().inflate(R.layout.flights_result, null), 0);
		resultsList = (ListView) findViewById(R.id.flights_result_list);
		messageView = (TextView) findViewById(R.id.flights_result_message);
		new MyTaskGet(this, "FlightsResultActivity").execute(RESULTS_URL + getIntent().getStringExtra("uuid"));
	}

	public void onFlightsLoaded(Object result) {
		// Anything other than a list, including null from a failed request, is shown as a network
		// error.
		if (result instanceof List) {
			showOffers((List<?>) result);
		} else {
			showRequestError();
		}
	}

	public void showResults(FlightsGetResultContributor.List results) {
		// Each contributor becomes a one-key map so that it has the same shape as a parsed chunk
		// and can take the same showOffers path.
		ArrayList<Object> chunks = new ArrayList<Object>();
		for (FlightsGetResultContributor contributor : results) {
			HashMap<String, Object> chunk = new HashMap<String, Object>();
			chunk.put("proposals", contributor.proposals);
			chunks.add(chunk);
		}
		showOffers(chunks);
	}

	public void showRequestError() {
		messageView.setText(R.string.network_error);
		messageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Flattens every proposal of every answer chunk into a row of the result list.
	 */
	@SuppressWarnings("unchecked")
	void showOffers(List<?> chunks) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (Object chunk : chunks) {
			Object proposals = ((Map<String, Object>) chunk).get("proposals");
			// A chunk without proposals adds no rows instead of failing.
			for (Object proposal : proposals == null ? new ArrayList<Object>() : (List<Object>) proposals) {
				rows.add(row((Map<String, Object>) proposal));
			}
		}
		// The order comes from PriceComparator, keyed on the price column of each row.
		Collections.sort(rows, new PriceComparator(this, "price"));
		messageView.setText(R.string.nothing_found);
		// The nothing-found text is set on every call but is visible only when no proposal
		// produced a row. It also replaces a network error message set earlier.
		messageView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		resultsList.setAdapter(new FlightsResultAdapter(this, rows, dateIds, airportIds));
	}

	@SuppressWarnings("unchecked")
	HashMap<String, String> row(Map<String, Object> proposal) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("price", String.valueOf(proposal.get("price")));
		row.put("currency", String.valueOf(proposal.get("currency")));
		List<Object> flights = (List<Object>) proposal.get("flights");
		// Each flight's values are stored with the flight's index as a suffix. For example, a
		// two-flight proposal fills departure_0 and departure_1, and hash_map_counter then records
		// 2.
		for (int i = 0; i < flights.size(); i++) {
			Map<String, Object> flight = (Map<String, Object>) flights.get(i);
			row.put("operating_carrier_name_" + i, String.valueOf(flight.get("carrier")));
			// Dates and airports are stored as their numbers from id, not as their text.
			row.put("departure_date_" + i, id(dateIds, flight.get("departure_date")));
			row.put("departure_" + i, String.valueOf(flight.get("departure_time")));
			row.put("departure_name_" + i, id(airportIds, flight.get("departure_airport")));
			row.put("arrival_" + i, String.valueOf(flight.get("arrival_time")));
			row.put("arrival_name_" + i, id(airportIds, flight.get("arrival_airport")));
			row.put("duration_" + i, String.valueOf(flight.get("duration")));
		}
		row.put("hash_map_counter", String.valueOf(flights.size()));
		return row;
	}

	/**
	 * Returns the number for the value and assigns the next free one on first sight. With an empty
	 * map, X gets 0, Y gets 1, and X again gets 0. A null value becomes the key "null" through
	 * String.valueOf.
	 */
	private static String id(HashMap<String, Integer> ids, Object value) {
		String key = String.valueOf(value);
		if (!ids.containsKey(key)) {
			ids.put(key, ids.size());
		}
		return ids.get(key).toString();
	}
}
