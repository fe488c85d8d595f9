/*
 * Builds a flight search form inside SubActivity's drawer layout and fills both city spinners from
 * the FlightsCities table when that table exists. The user's IP is fetched once at start. A tap on
 * search uses the stored IP if there is one, and otherwise fetches it again first. The search goes
 * through FlightsRequestHelper with the selected city codes, dates, class and passenger counts.
 * handleSearchResponse receives the answer and opens FlightsResultActivity with the search id as
 * the extra uuid.
 */
package com.beldario.appid1507.flights;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.FlightsCities;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.SubActivity;

import org.json.simple.JSONObject;

import java.util.HashMap;

/**
 * Flight search: cities from the airport table, dates (yyyy-MM-dd), class and passengers. The
 * search is signed with the user's IP address and sent to the flights service; its search id
 * opens the results.
 */
public class FlightsSearchActivity extends SubActivity {

	static final String IP_URL = "http://api.travelpayouts.com/ip";

	/**
	 * Rows of the airport table ordered by name, or empty when the table does not exist. The
	 * spinner positions are used as keys into this array.
	 */
	SparseArray<HashMap<String, String>> cities;
	Spinner fromCity;
	Spinner toCity;
	Spinner flightClass;
	EditText departDate;
	EditText returnDate;
	CheckBox withReturn;
	EditText adults;
	EditText children;
	EditText infants;
	ProgressBar progressBar;
	/**
	 * Null until an IP answer with an ip field has been stored. The search button's behaviour
	 * depends on it.
	 */
	String userIp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(getLayoutInflater().inflate(R.layout.flights_search, null), 0);
		fromCity = (Spinner) findViewById(R.id.flights_search_from);
		toCity = (Spinner) findViewById(R.id.flights_search_to);
		flightClass = (Spinner) findViewById(R.id.flights_search_class);
		departDate = (EditText) findViewById(R.id.flights_search_depart_date);
		returnDate = (EditText) findViewById(R.id.flights_search_return_date);
		withReturn = (CheckBox) findViewById(R.id.flights_search_with_return);
		adults = (EditText) findViewById(R.id.flights_search_adults);
		children = (EditText) findViewById(R.id.flights_search_children);
		infants = (EditText) findViewById(R.id.flights_search_infants);
		progressBar = (ProgressBar) findViewById(R.id.flights_search_progress);
		FlightsCities table = new FlightsCities(this, mainDbFileName);
		// The existence check means a missing table leaves an empty list rather than running a
		// select on it.
		cities = table.isTableExistsWithoutCreating() ? table.select(new String[] { "name", "code" }, "name")
				: new SparseArray<HashMap<String, String>>();
		table.closeDatabase();
		fromCity.setAdapter(new FlightsCityAdapter(this, cities));
		toCity.setAdapter(new FlightsCityAdapter(this, cities));
		flightClass.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_layout,
				new String[] { getString(R.string.economy), getString(R.string.business) }));
		findViewById(R.id.flights_search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an IP, the tap starts a fresh lookup under its own task type instead of
				// sending. The follow-up search is sent from onIpInfoLoaded once an IP is stored.
				if (userIp == null) {
					new MyTaskGet(FlightsSearchActivity.this, "FlightsSearchActivity_IP").execute(IP_URL);
				} else {
					sendSearchRequest();
				}
			}
		});
		// The start-up lookup goes to the handler that only stores the IP, so a failure here stays
		// silent until the user taps search.
		new MyTaskGet(this, "FlightsSearchActivity_IP_START").execute(IP_URL);
	}

	public void onStartIpInfoLoaded(Object result) {
		// A result that is not a JSON object, or that lacks ip, leaves userIp unchanged, so an IP
		// stored earlier survives a failed lookup.
		if (result instanceof JSONObject && ((JSONObject) result).get("ip") != null) {
			userIp = ((JSONObject) result).get("ip").toString();
		}
	}

	public void onIpInfoLoaded(Object result) {
		onStartIpInfoLoaded(result);
		// Reuses the start handler to store the IP. It then either reports a network error or goes
		// straight to the search.
		if (userIp == null) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			sendSearchRequest();
		}
	}

	void sendSearchRequest() {
		// Only an empty city list or an empty departure date is rejected. Passenger fields fall
		// back to defaults, and the return date is sent only when the checkbox is set; otherwise
		// null is sent.
		if (cities.size() == 0 || departDate.getText().length() == 0) {
			Toast.makeText(this, R.string.all_fields_required, Toast.LENGTH_SHORT).show();
			return;
		}
		// The selected spinner positions are used as keys of the cities array to get each city's
		// code.
		new FlightsRequestHelper(this, userIp).search(cities.get(fromCity.getSelectedItemPosition()).get("code"),
				cities.get(toCity.getSelectedItemPosition()).get("code"), departDate.getText().toString(),
				withReturn.isChecked() ? returnDate.getText().toString() : null, flightClass.getSelectedItem().toString(),
				count(adults, "1"), count(children, "0"), count(infants, "0"), progressBar);
	}

	void sendRetryRequest() {
		sendSearchRequest();
	}

	/**
	 * Returns the field's text, or the given default when the field is empty. An empty adults
	 * field sends 1, and empty children or infants fields send 0. Any other text is passed on as
	 * typed.
	 */
	private static String count(EditText field, String empty) {
		return field.getText().length() == 0 ? empty : field.getText().toString();
	}

	void handleSearchResponse(Object result) {
		// Only a JSON object with a non-null search_id opens the results. Null from a failed
		// request, or any other answer, shows a network error.
		if (result instanceof JSONObject && ((JSONObject) result).get("search_id") != null) {
			Intent intent = new Intent(this, FlightsResultActivity.class);
			intent.putExtra("uuid", ((JSONObject) result).get("search_id").toString());
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	void handleRetryResponse(Object result) {
		handleSearchResponse(result);
	}
}
