package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.AddressTable;
import com.beldario.appid1507.database.AddressVirtualTable;
import com.beldario.appid1507.helper.MyTaskGet;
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

	static final String[] ADDRESS_COLUMNS = { "name", "msa_address", "latitude", "longitude", "server_id" };

	EasyTracker tracker;
	CompoundButton onlineButton;
	CompoundButton offlineButton;
	SearchActivity activity;
	SearchActivity searchListener;
	EditText searchField;
	String query = "";
	View loader;
	TextView hintView;
	ListView resultsList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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
		offlineButton.setOnClickListener(new AddressSearchFragment$1(this));
		onlineButton.setOnClickListener(new AddressSearchFragment$2(this));
		searchField.setOnEditorActionListener(new AddressSearchFragment$3(this));
		searchField.setOnFocusChangeListener(new AddressSearchFragment$4(this));
		searchField.addTextChangedListener(new AddressSearchFragment$5(this));
		new AddressSearchFragment$1(this).onClick(offlineButton);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.onSearchFragmentPaused();
	}

	void searchOffline() {
		new AddressSearchFragment$8(this).execute(new Void[0]);
	}

	void searchOnline() {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			new AlertDialog.Builder(activity).setMessage(R.string.default_not_online)
					.setNegativeButton(R.string.default_cancel, new AddressSearchFragment$6(this))
					.setPositiveButton(R.string.default_try_again, new AddressSearchFragment$7(this)).show();
			return;
		}
		String lat = activity.myPreferencesManager.loadStringPreferences("latitude_center");
		String lon = activity.myPreferencesManager.loadStringPreferences("longitude_center");
		if (activity.locationHelper.getLocation() != null) {
			lat = String.valueOf(activity.locationHelper.getLocation().getLatitude());
			lon = String.valueOf(activity.locationHelper.getLocation().getLongitude());
		}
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
			q = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		if (Locale.getDefault().getLanguage().equals("ru")) {
			new MyTaskGet(context, taskType + "_Yandex").execute("http://geocode-maps.yandex.ru/1.x/?geocode=" + q
					+ "&format=json&ll=" + lon + "," + lat + "&spn=5,5&lang=ru_RU&results=2");
		} else {
			new MyTaskGet(context, taskType + "_Bing").execute("http://dev.virtualearth.net/REST/v1/Locations/?query=" + q
					+ "&userLocation=" + lat + "," + lon + "&culture=" + Locale.getDefault().getLanguage()
					+ "&key=YOUR_BING_MAPS_KEY_1&maxResults=2");
		}
	}

	static SparseArray<HashMap<String, String>> queryAddressTable(AddressSearchFragment fragment, AddressVirtualTable table) {
		return table.select(ADDRESS_COLUMNS, "addr_search_virtual MATCH ?", new String[] { fragment.query + "*" }, null, null, null, "50");
	}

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
		resultsList.setAdapter(null);
		hintView.setText(R.string.nothing_found);
		hintView.setVisibility(View.VISIBLE);
	}

	void showGeocodeResults(ArrayList<GeocodeResult> results) {
		loader.setVisibility(View.GONE);
		if (results == null || results.isEmpty()) {
			showNoResults();
			return;
		}
		hintView.setVisibility(View.GONE);
		resultsList.setAdapter(new SearchByAddressAdapter(activity, results, query, "", activity.locationHelper));
	}

	/**
	 * Addresses as a JSON array of {address, latitude, longitude}; an error type other than 0 shows
	 * that nothing was found.
	 */
	public void onAddressSearchResult(Object json, int errorType) {
		ArrayList<GeocodeResult> results = new ArrayList<GeocodeResult>();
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
		showGeocodeResults(json == null ? null : new YandexResultParser().parseYandexAddress(json));
	}

	public void onBingResult(String json) {
		showGeocodeResults(json == null ? null : new BingResultParser().parseBingAddress(json));
	}
}
