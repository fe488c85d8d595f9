/*
 * Builds the app's main screen inside the drawer supplied by SubActivity. onCreate may first offer
 * an update dialog, then inflates the main layout into the drawer and calls populateMainView to
 * fill a banner and a vertical menu from the MainMenu table, ordered by buttons_order. If that
 * table is missing, it flags a database update, clears the stored hash and starts StartActivity
 * instead. Once the menu is built, it requests a weather forecast for the stored center
 * coordinates. showWeather renders a JSON forecast, and the location tracker follows the pause,
 * resume and stop lifecycle.
 */
package com.beldario.appid1507;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.IntentChooser;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.map_module.LocationTracker;
import com.beldario.appid1507.start.StartActivity;
import com.beldario.appid1507.weather.WeatherActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MainActivity extends SubActivity {
	/**
	 * Created in setupDrawerToggle during onCreate, so it exists before onPostCreate and
	 * onConfigurationChanged use it.
	 */
	protected ActionBarDrawerToggle drawerToggle;
	/**
	 * Collects only the clickable rows built from database items; separators and the trailing
	 * social row are not added.
	 */
	public ArrayList<View> menuViews = new ArrayList<View>();
	LocationTracker locationTracker;
	TextView bannerTitle;
	Logger logger = Helper.getMyLog(MainActivity.class.getName());

	/**
	 * Assigned in onCreate before populateMainView runs, because menu building, weather errors and
	 * click handlers all send events through it.
	 */
	EasyTracker tracker;

	/**
	 * Any exception from building or starting the weather request becomes an analytics event
	 * instead of propagating, so a weather failure cannot abort the rest of populateMainView.
	 */
	private void loadWeatherSafely() {
		try {
			loadWeather();

		} catch (Exception e) {
			tracker.send(MapBuilder.createEvent("weather", "error", "set widgets", null).build());

		}

	}

	/**
	 * Returns silently if either stored coordinate is null or empty. Otherwise, for example,
	 * latitude "55.75" and longitude "37.61" become q=55.75,37.61, asking for 7 days at a 12-hour
	 * interval, with the task tagged "WeatherWidget".
	 */
	private void loadWeather() {
		String lat = myPreferencesManager.loadStringPreferences("latitude_center");
		if (lat == null || lat.equals("")) {
			return;
		}
		String lon = myPreferencesManager.loadStringPreferences("longitude_center");
		if (lon == null || lon.equals("")) {
			return;
		}

		String weatherUrl = "http://api.worldweatheronline.com/free/v2/weather.ashx?key=YOUR_API_KEY&q=" + lat + "," + lon + "&num_of_days=7&tp=12&format=json";
		MyTaskGet task = new MyTaskGet(this, "WeatherWidget");
		task.execute(new String[] { weatherUrl });
	}

	/**
	 * The same string resource serves as both the open and the close description of the toggle.
	 */
	private void setupDrawerToggle() {
		drawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.action_settings, R.string.action_settings);
		mDrawer.setDrawerListener(drawerToggle);
	}

	/**
	 * Must run after the main layout is in mDrawer and after tracker is set, since it looks up
	 * views by id and may send events.
	 */
	@SuppressLint("NewApi")
	public void populateMainView() {
		TextView author = (TextView) findViewById(R.id.main_banner_author);
		author.setText(myPreferencesManager.loadStringPreferences("banner_author"));

		Display display = getWindowManager().getDefaultDisplay();
		int width;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth(); // deprecated
		}
		// The banner is half the screen width; a 1080 px wide display gives a 540 px tall banner.
		int heightPort = width / 2;

		ImageView banner = (ImageView) findViewById(R.id.main_banner);
		banner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPort));

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so it is initialised with the default
		// configuration only on first use.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_INT decodes at an integer
		// subsampling, both keeping the banner bitmap small; the result is cached in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).build();
		String banner_url = myPreferencesManager.loadStringPreferences("top_banner_url");
		try {
			// Failures are logged rather than thrown, so the menu is still built without a banner.
			imageLoader.displayImage(banner_url, banner, options);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Display Image Exception", e);
		}

		bannerTitle = (TextView) findViewById(R.id.main_banner_text);
		String appName = getString(R.string.app_name);
		bannerTitle.setText(appName);

		final String[] TABLE_COLUMNS = new String[] { "icon_url", "title", "type", "url" };
		String orderBy = "buttons_order ASC";
		LinearLayout center_container = (LinearLayout) findViewById(R.id.main_center_menu);
		MainMenu data = new MainMenu(MainActivity.this, mainDbFileName);

		boolean isDbExist = data.isTableExists();
		// The table is missing: the update flag is set to 1 and the per-app hash is cleared so
		// StartActivity rebuilds the database. This activity is not finished here.
		if (!isDbExist) {
			Log.d("MainActivity", "Db isn't exist!");
			tracker.send(MapBuilder.createEvent("main", "error", "Table MainMenu isn't exist - restart", null).build());

			myPreferencesManager.saveIntPreferences("is_db_need_update", 1);
			myPreferencesManager.saveStringPreferences("sqlite_hash_" + new Settings().getAppId(this), "");
			Intent intent = new Intent(MainActivity.this, StartActivity.class);
			startActivity(intent);
		} else {
			// get(i) below relies on the result being keyed by consecutive indexes from 0 to
			// size-1, in buttons_order order.
			SparseArray<HashMap<String, String>> listItemsHolder = data.select(TABLE_COLUMNS, orderBy);

			for (int i = 0; i < listItemsHolder.size(); i++) {
				// A 1 dp gap, converted to pixels and truncated to int, becomes the top margin of
				// each clickable row.
				final float itemGapPixels = Helper.dipToPixels(MainActivity.this, 1);

				final HashMap<String, String> map = listItemsHolder.get(i);

				View v = null;
				LinearLayout.LayoutParams params = null;
				// "separator" rows become a black, non-clickable caption with default layout
				// params. Every other type becomes a clickable row whose type is later passed to
				// IntentChooser.
				if (map.get("type").equals("separator")) {
					v = new TextView(this);
					TextView textView = (TextView) v;
					textView.setBackgroundColor(Color.BLACK);
					textView.setTextSize(13);
					textView.setTextColor(Color.WHITE);
					textView.setGravity(Gravity.CENTER);
					textView.setText(map.get("title"));

				} else {
					v = getLayoutInflater().inflate(R.layout.main_menu_item_type1, null);

					ImageView icon = (ImageView) v.findViewById(R.id.main_menu_item_type1_icon);
					String iconUrl = map.get("icon_url");
					// The icon is loaded only when a non-empty URL is stored; otherwise the
					// layout's own image stays.
					if (iconUrl != null && !iconUrl.equals("")) {
						Picasso.with(MainActivity.this).load(iconUrl).into(icon);
					}

					TextView title = (TextView) v.findViewById(R.id.main_menu_item_type1_title);
					title.setText(map.get("title"));

					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The captured row map supplies the event label, and its type
							// (trimmed), URL and title go to IntentChooser.
							tracker.send(MapBuilder.createEvent("main", "button_press", map.get("title"), null).build());

							new IntentChooser(MainActivity.this, map.get("type").trim(), map.get("url"), map.get("title"));
						}
					});

					// The pressed state must be added before the empty state set, because
					// StateListDrawable picks the first match and an empty set matches every
					// state.
					StateListDrawable states = new StateListDrawable();
					ShapeDrawable cd = new ShapeDrawable(new RectShape());
					cd.getPaint().setColor(MainActivity.this.getResources().getColor(R.color.Lavender));
					states.addState(new int[] { android.R.attr.state_pressed }, cd);
					ShapeDrawable cd2 = new ShapeDrawable(new RectShape());
					cd2.getPaint().setColor(Color.WHITE);
					states.addState(new int[] {}, cd2);

					v.setBackgroundDrawable(states);
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, (int) itemGapPixels, 0, 0);

					menuViews.add(v);

				}
				// Only clickable rows have params; separators are added with the container's
				// defaults.
				if (params != null) {
					center_container.addView(v, params);
				} else {
					center_container.addView(v);
				}

			}

			// A fixed social link row is always appended after the database items. The default
			// locale's language ("ru" or anything else) picks its title and icon here and is
			// checked again at click time.
			View v = getLayoutInflater().inflate(R.layout.main_menu_item_type1, null);

			ImageView icon = (ImageView) v.findViewById(R.id.main_menu_item_type1_icon);
			TextView title = (TextView) v.findViewById(R.id.main_menu_item_type1_title);
			if (Locale.getDefault().getLanguage().equals("ru")) {
				title.setText("Группа Вконтакте");
				icon.setImageResource(R.drawable.ic_vk);

			} else {
				title.setText("Facebook");
				icon.setImageResource(R.drawable.icon_fb);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (Locale.getDefault().getLanguage().equals("ru")) {
						new IntentChooser(MainActivity.this, "site", "https://vk.com/example_group", "");

					} else {
						new IntentChooser(MainActivity.this, "site", "https://www.facebook.com/example_page", "");

					}
				}
			});
			center_container.addView(v);

			// Closed only after select has produced the in-memory rows, and before the weather
			// request starts.
			data.closeDatabase();

			loadWeatherSafely();
		}
	}

	/**
	 * weatherJson must be a JSONObject or null; any other type fails the cast.
	 */
	public void showWeather(Object weatherJson) {
		final String[] maxTemps = new String[5];
		final String[] minTemps = new String[5];
		JSONObject body = null;

		if (weatherJson != null) {
			body = (JSONObject) weatherJson;

			if (body != null) {
				JSONObject data = (JSONObject) body.get("data");
				if (data != null) {
					JSONArray currentArr = (JSONArray) data.get("current_condition");
					if (currentArr != null) {
						JSONObject current = (JSONObject) currentArr.get(0);
						if (current != null) {
							String currentTempC = current.get("temp_C").toString();
							String currentTempF = current.get("temp_F").toString();

							TextView currentTemperature = (TextView) findViewById(R.id.main_current_temperature);
							LinearLayout forecast = (LinearLayout) findViewById(R.id.main_weather_forecast);
							forecast.setVisibility(View.VISIBLE);

							currentTemperature.setText(currentTempC + "°C" + " | " + currentTempF + "°F");
							forecast.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									tracker.send(MapBuilder.createEvent("weather", "widget click", "count", null).build());
									Intent intent = new Intent(MainActivity.this, WeatherActivity.class);
									intent.putExtra("maxTemps", maxTemps);
									intent.putExtra("minTemps", minTemps);

									startActivity(intent);
								}
							});
						}
					}

					JSONArray weatherArr = (JSONArray) data.get("weather");
					if (weatherArr != null) {
						JSONObject weather;
						for (int i = 0; i < weatherArr.size(); i++) {
							// Caps the copy at five entries to match the fixed array size; extra
							// days are skipped.
							if (i < 5) {
								weather = (JSONObject) weatherArr.get(i);
								if (weather != null) {
									maxTemps[i] = weather.get("maxtempC").toString();
									minTemps[i] = weather.get("mintempC").toString();
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * The toggle is updated only on Honeycomb and later, matching onPostCreate and
	 * onOptionsItemSelected.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Order matters: tracker is set before populateMainView, content is added to mDrawer before
	 * views are looked up, and the toggle exists before onPostCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("onCreate MainActivity");

		// locationTracker holds the tracker for the activity's lifetime.
		locationTracker = new LocationTracker(this, "");

		tracker = EasyTracker.getInstance(MainActivity.this);
		tracker.send(MapBuilder.createEvent("main", "loads counter", "loads", null).build());

		final String updateUrl = getIntent().getStringExtra("update_url");
		final int accountVersion = getIntent().getIntExtra("account_version", 0);
		// The dialog appears only when the launching intent carries a non-empty update_url.
		// account_version defaults to 0 and is saved only if the user chooses to download.
		if (updateUrl != null && !updateUrl.equals("")) {
			new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.start_have_update)).setPositiveButton(getString(R.string.default_download), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					myPreferencesManager.saveIntPreferences("account_version", accountVersion);
					Intent goMarket = new Intent(Intent.ACTION_VIEW);
					goMarket.setData(Uri.parse(updateUrl));
					try {
						startActivity(goMarket);

					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), "Sorry, you haven't Google Play!", Toast.LENGTH_LONG).show();
					}
				}
			}).setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.activity_main, null, false);
		// Index 0 places the main content before the drawer's other children.
		mDrawer.addView(contentView, 0);

		setupDrawerToggle();
		populateMainView();
		setActionBarTitle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance to consume the item, on Honeycomb and later
		// only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.map_action_search:
			tracker.send(MapBuilder.createEvent("main", "action bar", "search", null).build());

			// Search is delegated to IntentChooser with empty URL and title; returning true marks
			// the item as handled.
			new IntentChooser(this, "search", "", "");
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Null checks guard lifecycle calls in case onCreate did not reach the tracker creation.
		if (locationTracker != null) {
			locationTracker.pause();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			drawerToggle.syncState();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (locationTracker != null) {
			locationTracker.resume();

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (locationTracker != null) {
			locationTracker.stop();
		}
	}

	@Override
	public void setActionBarTitle() {
		// The title comes from a preference keyed by the app id; the bar is skipped when there is
		// no support action bar.
		String title = myPreferencesManager.loadStringPreferences("region_bind_activity_name_" + new Settings().getAppId(this));
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}
}
