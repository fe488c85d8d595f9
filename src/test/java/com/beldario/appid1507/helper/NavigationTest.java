/*
 * Checks the ways out of the main screen: the left drawer, IntentChooser handing a contact to an
 * outside app, the cart button in the options menu, the center menu block and weather panel, and
 * the text and web pages opened by URL. Every test starts from the state installGuide sets.
 * Started screens are read from the shadow application's queue of started intents, so each
 * getNextStartedActivity call takes the next intent in the order it was started.
 */
package com.beldario.appid1507.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.MainActivity;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.database.Orders;
import com.beldario.appid1507.cart_module.BusketActivity;
import com.beldario.appid1507.menu.BasketButton;
import com.beldario.appid1507.preferences.SettingsActivity;
import com.beldario.appid1507.text_module.StaticPageActivity;
import com.beldario.appid1507.weather.WeatherActivity;
import com.beldario.appid1507.web_module.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	AndroidHost host;

	/**
	 * Runs before every test. It copies the bundled database and stores a map center plus
	 * showCart=1, so each MainActivity below starts with the same data and preferences.
	 */
	@Before
	public void installGuide() throws Exception {
		host = new AndroidHost();
		new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
		MyPreferencesManager preferences = new MyPreferencesManager(host.app);
		preferences.saveStringPreferences("latitude_center", "55.7500");
		preferences.saveStringPreferences("longitude_center", "37.6200");
		preferences.saveIntPreferences("showCart", 1);
	}

	@Test
	public void leftMenuRowOpensItsScreen() throws Exception {
		MainActivity main = host.start(MainActivity.class, new Intent(host.app, MainActivity.class));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// The drawer adapter holds 33 rows for this data. Row 21 is the one that starts
		// SettingsActivity.
		assertEquals(33, drawer.getAdapter().getCount());

		// A null view and an id of 0 are enough here. The drawer decides what to start from the
		// position alone.
		drawer.performItemClick(null, 21, 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void intentChooserOpensOutsideAppsAndAsksForAnUpdateForUnknownTypes() throws Exception {
		Activity screen = host.start(MainActivity.class, new Intent(host.app, MainActivity.class));
		// The constructor acts at once. For the type "tel" it starts an ACTION_CALL intent whose
		// data is the tel: URI of the given number. The label argument does not show up in the
		// asserted intent.
		new IntentChooser(screen, "tel", "+70000000001", "Office");
		Intent call = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+70000000001", call.getDataString());

		// An unknown type starts nothing. Instead it shows an alert whose message is the
		// start_update_requited string.
		new IntentChooser(screen, "hologram", "", "");
		assertEquals(screen.getString(R.string.start_update_requited),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cartButtonCountsOrdersAndOpensTheCart() throws Exception {
		ContentValues order = new ContentValues();
		order.put("product_id", 1);
		order.put("icon_url", "");
		// One order row is written to the database file named by Settings before MainActivity
		// starts. That makes the cart badge read a count of 1 when the options menu is built.
		new Orders(host.app, new Settings().getDbFileName(host.app)).insert(order);
		MainActivity main = host.start(MainActivity.class, new Intent(host.app, MainActivity.class));

		BasketButton cart = (BasketButton) shadowOf(main).getOptionsMenu().findItem(R.id.action_menu).getActionView();
		// The count is the text of the last child of the BasketButton.
		assertEquals("1", ((TextView) cart.getChildAt(cart.getChildCount() - 1)).getText().toString());
		cart.performClick();
		assertEquals(BusketActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainMenuListsItsRowsAndTheWeatherOpensTheForecast() throws Exception {
		MainActivity main = host.start(MainActivity.class, new Intent(host.app, MainActivity.class));
		host.run(10000);

		// The center menu layout holds one child besides the menu rows, so 7 rows mean 8 children.
		assertEquals(7, ((LinearLayout) main.findViewById(R.id.main_center_menu)).getChildCount() - 1);
		// The temperature is shown in both scales. 3°C converts to 37.4°F, which appears as 37.
		assertEquals("3°C | 37°F", ((TextView) main.findViewById(R.id.main_current_temperature)).getText().toString());
		main.findViewById(R.id.main_weather_forecast).performClick();
		Intent forecast = shadowOf(host.app).getNextStartedActivity();
		assertEquals(WeatherActivity.class.getName(), forecast.getComponent().getClassName());
		// The forecast intent carries the temperatures as day-by-day string arrays. Index 4 of
		// minTemps is read, so at least five days are passed.
		assertEquals("5", forecast.getStringArrayExtra("maxTemps")[0]);
		assertEquals("-3", forecast.getStringArrayExtra("minTemps")[4]);
	}

	@Test
	public void textAndWebPagesShowTheRowsAddress() throws Exception {
		Intent page = new Intent(host.app, StaticPageActivity.class).putExtra("url", "http://maps.appvendor.example/api/page/1");
		StaticPageActivity text = host.start(StaticPageActivity.class, page);
		host.run(10000);
		// Once the page text has arrived, the loader view must be gone, not merely invisible.
		assertTrue(((TextView) text.findViewById(R.id.static_page_text)).getText().toString().startsWith("Moscow is the capital"));
		assertEquals(View.GONE, text.findViewById(R.id.static_page_loader).getVisibility());

		Intent site = new Intent(host.app, WebActivity.class).putExtra("url", "http://maps.appvendor.example/news");
		WebActivity web = host.start(WebActivity.class, site);
		// WebActivity hands its url extra to the WebView unchanged.
		assertEquals("http://maps.appvendor.example/news", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
