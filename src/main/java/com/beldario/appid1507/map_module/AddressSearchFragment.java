/*
 * Drives the address search of SearchActivity. Each text change stores the query, and from four
 * characters on it either runs AddressSearchTask against the offline address tables or, when
 * online is checked, sends a geocoder request. Offline results come back in the task's
 * onPostExecute and go to MsaAddressAdapter or AddressResultAdapter, with distances from the
 * current location. Online answers come back through onYandexResult, onBingResult or
 * onAddressSearchResult and go to SearchByAddressAdapter. The fragment registers itself on the
 * activity when attached, and the two mode buttons are set against each other by their listeners,
 * starting in offline mode.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.AddressTable;
import com.beldario.appid1507.database.AddressVirtualTable;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.network.address_search.BingResultParser;
import com.beldario.appid1507.network.address_search.YandexResultParser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Address search of SearchActivity: from four letters on, in the offline address table or through
 * the online geocoder (Yandex for Russian, Bing otherwise), by the checked button.
 */
public class AddressSearchFragment extends Fragment {

	/**
	 * Columns read by both offline searches. msa_address later decides which adapter shows the
	 * rows, and server_id is returned on a tap.
	 */
	static final String[] ADDRESS_COLUMNS = { "name", "msa_address", "latitude", "longitude", "server_id" };

	EasyTracker tracker;
	CompoundButton onlineButton;
	CompoundButton offlineButton;
	SearchActivity activity;
	/**
	 * The same object as activity, kept under a second name for the focus callback.
	 */
	SearchActivity searchListener;
	EditText searchField;
	/**
	 * The latest text of the search field, read by both searches and by the geocoder request. It
	 * starts empty, and searches start only from onTextChanged.
	 */
	String query = "";
	View loader;
	TextView hintView;
	ListView resultsList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a SearchActivity. Setting addressSearchFragment gives
		// the activity a reference back to this fragment.
		this.activity = (SearchActivity) activity;
		searchListener = this.activity;
		this.activity.addressSearchFragment = this;
		tracker = EasyTracker.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.address_search, container, false);
		searchField = (EditText) view.findViewById(R.id.address_search_field);
		onlineButton = (CompoundButton) view.findViewById(R.id.address_search_online);
		offlineButton = (CompoundButton) view.findViewById(R.id.address_search_offline);
		loader = view.findViewById(R.id.address_search_loader);
		hintView = (TextView) view.findViewById(R.id.address_search_hint);
		resultsList = (ListView) view.findViewById(R.id.address_search_results);
		offlineButton.setOnClickListener(new OfflineClickListener(this));
		onlineButton.setOnClickListener(new OnlineClickListener(this));
		searchField.setOnEditorActionListener(new DoneActionListener(this));
		searchField.setOnFocusChangeListener(new SearchFieldFocusListener(this));
		searchField.addTextChangedListener(new QueryWatcher(this));
		// Calling the offline listener directly sets the initial checked states and colours. It
		// also sends that listener's tracking event, as a real tap would.
		new OfflineClickListener(this).onClick(offlineButton);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.onSearchFragmentPaused();
	}

	void searchOffline() {
		// Each call starts a new AddressSearchTask. The task reads query on its background thread,
		// so it uses the text as it stands when the load runs.
		new AddressSearchTask(this).execute(new Void[0]);
	}

	void searchOnline() {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Without a connected active network, no request is sent. The dialog offers cancel, which
		// does nothing, or try again, which runs this method once more.
		if (network == null || !network.isConnected()) {
			new AlertDialog.Builder(activity).setMessage(R.string.default_not_online)
					.setNegativeButton(R.string.default_cancel, new DismissListener(this))
					.setPositiveButton(R.string.default_try_again, new RetryOnlineListener(this)).show();
			return;
		}
		// The stored map centre is the fallback point. A location known to locationHelper replaces
		// it, so the request is centred where the user is.
		String lat = activity.myPreferencesManager.loadStringPreferences("latitude_center");
		String lon = activity.myPreferencesManager.loadStringPreferences("longitude_center");
		if (activity.locationHelper.getLocation() != null) {
			lat = String.valueOf(activity.locationHelper.getLocation().getLatitude());
			lon = String.valueOf(activity.locationHelper.getLocation().getLongitude());
		}
		// The loader is hidden again only in showGeocodeResults.
		loader.setVisibility(View.VISIBLE);
		geocode(activity, "AddressSearchFragment", query, lat, lon);
	}

	/**
	 * Asks the online geocoder (Yandex for Russian, Bing otherwise) for the query near lat,lon; the
	 * answer comes to MyTaskGet's type taskType + "_Yandex" or "_Bing".
	 */
	public static void geocode(Context context, String taskType, String query, String lat, String lon) {
		String q;
		try {
			// Encoding keeps spaces and symbols valid in the URL; for example, main st becomes
			// main+st. UTF-8 is always supported on the platform, so the early return is not
			// reached in practice.
			q = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		// The service is chosen by device language only: ru uses Yandex, and any other language
		// uses Bing, which also receives the language as culture. Yandex takes the point as
		// lon,lat and Bing as lat,lon, and both ask for at most two results.
		if (Locale.getDefault().getLanguage().equals("ru")) {
			new MyTaskGet(context, taskType + "_Yandex").execute("http://geocode-maps.yandex.ru/1.x/?geocode=" + q
					+ "&format=json&ll=" + lon + "," + lat + "&spn=5,5&lang=ru_RU&results=2");
		} else {
			new MyTaskGet(context, taskType + "_Bing").execute("http://dev.virtualearth.net/REST/v1/Locations/?query=" + q
					+ "&userLocation=" + lat + "," + lon + "&culture=" + Locale.getDefault().getLanguage()
					+ "&key=YOUR_BING_MAPS_KEY_1&maxResults=2");
		}
	}

	/**
	 * A full-text MATCH with a trailing star finds words that start with the query; for example,
	 * park searches park*. At most 50 rows are returned.
	 */
	static SparseArray<HashMap<String, String>> queryAddressTable(AddressSearchFragment fragment, AddressVirtualTable table) {
		return table.select(ADDRESS_COLUMNS, "addr_search_virtual MATCH ?", new String[] { fragment.query + "*" }, null, null, null, "50");
	}

	/**
	 * This search is used when the virtual table is missing. It runs a substring LIKE on
	 * msa_address, also limited to 50 rows, and returns null when the address table does not exist
	 * either.
	 */
	SparseArray<HashMap<String, String>> searchWithoutAddressTable() {
		AddressTable table = new AddressTable(activity, activity.mainDbFileName);
		SparseArray<HashMap<String, String>> rows = null;
		if (table.isTableExistsWithoutCreating()) {
			rows = table.select(ADDRESS_COLUMNS, "msa_address LIKE ?", new String[] { "%" + query + "%" }, null, null, null, "50");
		}
		table.closeDatabase();
		return rows;
	}

	void showNoResults() {
		// Clearing the adapter removes the rows of an earlier search before the hint is shown.
		resultsList.setAdapter(null);
		hintView.setText(R.string.nothing_found);
		hintView.setVisibility(View.VISIBLE);
	}

	void showGeocodeResults(ArrayList<GeocodeResult> results) {
		loader.setVisibility(View.GONE);
		// Null comes from an answer without text, and empty from an answer without usable
		// addresses. Both show the nothing-found hint.
		if (results == null || results.isEmpty()) {
			showNoResults();
			return;
		}
		hintView.setVisibility(View.GONE);
		// SearchByAddressAdapter receives the query and the location helper along with the
		// results; the empty string is passed as given.
		resultsList.setAdapter(new SearchByAddressAdapter(activity, results, query, "", activity.locationHelper));
	}

	/**
	 * Addresses as a JSON array of {address, latitude, longitude}; an error type other than 0 shows
	 * that nothing was found.
	 */
	public void onAddressSearchResult(Object json, int errorType) {
		ArrayList<GeocodeResult> results = new ArrayList<GeocodeResult>();
		// An answer of any other shape, or a nonzero errorType, yields an empty list. Inside an
		// array, each item must hold a latitude and a longitude that parse as numbers.
		if (errorType == 0 && json instanceof JSONArray) {
			for (Object item : (JSONArray) json) {
				JSONObject address = (JSONObject) item;
				GeocodeResult result = new GeocodeResult();
				result.setAddress(String.valueOf(address.get("address")));
				result.setLatitude(Double.parseDouble(String.valueOf(address.get("latitude"))));
				result.setLongitude(Double.parseDouble(String.valueOf(address.get("longitude"))));
				results.add(result);
			}
		}
		showGeocodeResults(results);
	}

	public void onYandexResult(String json) {
		// Null JSON skips the parser and reaches showGeocodeResults as null, which shows nothing
		// found.
		showGeocodeResults(json == null ? null : new YandexResultParser().parseYandexAddress(json));
	}

	public void onBingResult(String json) {
		showGeocodeResults(json == null ? null : new BingResultParser().parseBingAddress(json));
	}

	static class OfflineClickListener implements View.OnClickListener {
		final AddressSearchFragment fragment;

		OfflineClickListener(AddressSearchFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Switches to offline mode. The offline button becomes checked and Lavender; the online button
		 * becomes unchecked on white.
		 */
		public void onClick(View view) {
			this.fragment.tracker
					.send(MapBuilder.createEvent("search", "address search", "offline check", null)
							.build());
			// After this handler, only the offline button is checked, whatever the earlier state.
			this.fragment.onlineButton.setChecked(false);
			this.fragment.offlineButton.setBackgroundColor(
					this.fragment.getResources().getColor(
							R.color.Lavender));
			this.fragment.onlineButton.setBackgroundColor(Color.WHITE);
			this.fragment.offlineButton.setChecked(true);
		}
	}

	static class OnlineClickListener implements View.OnClickListener {
		final AddressSearchFragment fragment;

		OnlineClickListener(AddressSearchFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Mirror of the offline handler. Online becomes checked and Lavender; offline becomes
		 * unchecked on white.
		 */
		public void onClick(View view) {
			this.fragment.tracker.send(MapBuilder.createEvent("search", "address search", "online check", null).build());
			this.fragment.onlineButton.setChecked(true);
			this.fragment.onlineButton.setBackgroundColor(this.fragment.getResources().getColor(R.color.Lavender));
			this.fragment.offlineButton.setBackgroundColor(Color.WHITE);
			this.fragment.offlineButton.setChecked(false);
		}
	}

	static class DoneActionListener implements TextView.OnEditorActionListener {
		final AddressSearchFragment fragment;

		DoneActionListener(AddressSearchFragment fragment) {
			this.fragment = fragment;
		}

		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// Only Done hides the keyboard and consumes the event.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				((InputMethodManager) this.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.fragment.activity.getCurrentFocus().getWindowToken(), 0);
				return true;
			}
			return false;
		}
	}

	static class SearchFieldFocusListener implements View.OnFocusChangeListener {
		final AddressSearchFragment fragment;

		SearchFieldFocusListener(AddressSearchFragment fragment) {
			this.fragment = fragment;
		}

		public void onFocusChange(View view, boolean hasFocus) {
			// Fires on both gaining and losing focus, as long as the field is focusable in touch mode.
			if (this.fragment.searchField.isFocusableInTouchMode())
				this.fragment.searchListener.onSearchFieldFocused();
		}
	}

	static class QueryWatcher implements TextWatcher {
		final AddressSearchFragment fragment;

		QueryWatcher(AddressSearchFragment fragment) {
			this.fragment = fragment;
		}

		public void afterTextChanged(Editable editable) {
		}

		public void beforeTextChanged(CharSequence text, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence text, int start, int before, int count) {
			this.fragment.query = text.toString();
			// Every change is stored in query. An event is sent whenever the text is exactly 6
			// characters long.
			if (this.fragment.query.length() == 6)
				this.fragment.tracker.send(MapBuilder.createEvent("search", "address search by name", this.fragment.query, null).build());
			// Searching starts at 4 characters and goes offline or online depending on which button is
			// checked.
			if (this.fragment.query.length() > 3)
				if (this.fragment.offlineButton.isChecked()){
					this.fragment.searchOffline();
				}
				else{
					this.fragment.searchOnline();
				}
		}
	}

	static class DismissListener implements DialogInterface.OnClickListener {
		final AddressSearchFragment fragment;

		DismissListener(AddressSearchFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Dismiss-only button; closing the dialog needs no further action.
		 */
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	static class RetryOnlineListener implements DialogInterface.OnClickListener {
		final AddressSearchFragment fragment;

		RetryOnlineListener(AddressSearchFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * This dialog button runs the search again through the online search.
		 */
		public void onClick(DialogInterface dialog, int which) {
			// A retry runs the whole online check again, so a network that is still missing shows
			// the dialog once more.
			this.fragment.searchOnline();
		}
	}

	/**
	 * Background address search. It uses the address table when it exists and otherwise the fragment's
	 * fallback search. Results are then shown with distances from the last known location.
	 */
	static class AddressSearchTask extends AsyncTask
	{
		final AddressSearchFragment fragment;

		AddressSearchTask(AddressSearchFragment fragment)
		{
			this.fragment = fragment;
		}

		protected SparseArray loadAddresses(Void[] params)
		{
			// The virtual table is opened from the main database file before deciding which of the
			// two searches to run.
			AddressVirtualTable table = new AddressVirtualTable(this.fragment.activity, this.fragment.activity.mainDbFileName);
			SparseArray results;
			// This runs on the background thread and reads fragment.query at that moment.
			if (table.isTableExistsWithoutCreating())
				results = AddressSearchFragment.queryAddressTable(this.fragment, table);
			else
				results = this.fragment.searchWithoutAddressTable();
			// The database is closed on both branches.
			table.closeDatabase();
			return results;
		}

		protected void showAddresses(SparseArray results)
		{
			// Runs on the main thread after the load, and the loader is hidden whatever the
			// outcome.
			this.fragment.loader.setVisibility(View.GONE);
			MyPreferencesManager preferencesManager = new MyPreferencesManager(this.fragment.activity);
			DistanceCalculator distanceCalculator = new DistanceCalculator(preferencesManager);
			// Null and empty results both lead to the no-results state.
			if ((results != null) && (results.size() > 0)){
				// Only the first row's "msa_address" decides the adapter, so every row is treated as having
				// that row's shape.
				if (((HashMap)results.get(0)).get("msa_address") != null){
					Log.d("AddressSearchFragment", "result.size() = " + results.size());
					// Both adapter branches receive the rows as converted by DistanceCalculator,
					// using the current location from locationHelper.
					MsaAddressAdapter msaAddressAdapter = new MsaAddressAdapter(this.fragment.activity, distanceCalculator.calculateDistances(this.fragment.activity.locationHelper.getLocation(), results));
					this.fragment.resultsList.setAdapter(msaAddressAdapter);
				}
				else{
					AddressResultAdapter addressResultAdapter = new AddressResultAdapter(this.fragment.activity, distanceCalculator.calculateDistances(this.fragment.activity.locationHelper.getLocation(), results));
					this.fragment.resultsList.setAdapter(addressResultAdapter);
				}
			}
			else
				this.fragment.showNoResults();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			// The raw AsyncTask gets the array that searchOffline passed, an empty Void array, so
			// the cast to Void[] holds.
			return loadAddresses((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			showAddresses((SparseArray) result);
		}

		@Override
		protected void onPreExecute()
		{
			// hintView can be null here.
			if (this.fragment.hintView != null)
				this.fragment.hintView.setVisibility(View.GONE);
			// Shown before the background load starts; showAddresses hides it again.
			this.fragment.loader.setVisibility(View.VISIBLE);
		}
	}
}
