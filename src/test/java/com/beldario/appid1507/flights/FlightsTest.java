/*
 * Drives the flight search screens under Robolectric. One test fills the search form and checks
 * the offer list the result screen shows. One opens the result screen with a search id the backend
 * does not know. The last sorts plain rows with PriceComparator, without any screen. Each test
 * builds its own AndroidHost.
 */
package com.beldario.appid1507.flights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MainMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlightsTest {

	@Test
	public void searchShowsTheOffersCheapestFirstForAllPassengers() throws Exception {
		AndroidHost host = new AndroidHost();
		// Copies the bundled main.sqlite before the search screen starts, so the screen opens
		// against the packaged data.
		new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
		FlightsSearchActivity search = host.start(FlightsSearchActivity.class, new Intent(host.app, FlightsSearchActivity.class));
		host.run(5000);
		((Spinner) search.findViewById(R.id.flights_search_from)).setSelection(0);
		((Spinner) search.findViewById(R.id.flights_search_to)).setSelection(2);
		((EditText) search.findViewById(R.id.flights_search_depart_date)).setText("2027-05-01");
		((EditText) search.findViewById(R.id.flights_search_adults)).setText("2");
		// The host has to run after the click. The assertions read the result screen through
		// host.last, and that screen only exists once the search has gone through.
		search.findViewById(R.id.flights_search_button).performClick();
		host.run(10000);

		FlightsResultActivity results = host.last(FlightsResultActivity.class);
		ListView list = (ListView) results.findViewById(R.id.flights_result_list);
		// Two offers are expected for this route, date and adult count. Position 0 of the adapter
		// is the cheapest, so its row carries the lowest price.
		assertEquals(2, list.getAdapter().getCount());
		View cheapest = list.getAdapter().getView(0, null, list);
		// The price value and the currency code share one TextView, separated by a space.
		assertEquals("5800 RUB", ((TextView) cheapest.findViewById(R.id.flights_result_item_price_value)).getText().toString());
		assertEquals("Rossiya", ((TextView) cheapest.findViewById(R.id.flights_result_item_title)).getText().toString());
	}

	@Test
	public void unknownSearchShowsTheRequestError() throws Exception {
		AndroidHost host = new AndroidHost();
		FlightsResultActivity results = host.start(FlightsResultActivity.class, new Intent(host.app, FlightsResultActivity.class)
				.putExtra("uuid", "no-such-search"));
		host.run(5000);
		TextView message = (TextView) results.findViewById(R.id.flights_result_message);
		// After the run, the message view must be visible and must hold exactly the network_error
		// string.
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(results.getString(R.string.network_error), message.getText().toString());
	}

	@Test
	public void priceOrderPutsMissingPricesFirstAndUnreadableOnesLast() {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (String price : Arrays.asList("12,50", "abc", "", "3")) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("price", price);
			rows.add(row);
		}
		// The comparator gets null as its first argument and "price" as the row key. By the
		// asserted order, an empty price sorts first, readable numbers follow in ascending order
		// (3 before "12,50"), and the unreadable "abc" comes last.
		Collections.sort(rows, new PriceComparator(null, "price"));
		// Maps each row back to its price so the whole order can be compared as one string.
		assertEquals("[, 3, 12,50, abc]", Arrays.toString(rows.stream().map(r -> r.get("price")).toArray()));
	}
}
