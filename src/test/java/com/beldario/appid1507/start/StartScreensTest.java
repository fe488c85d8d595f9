/*
 * Tests the billing screen with no purchases, with an owned purchase and with a purchase the store
 * completes. It also tests the choice of map type and the pin, app id and no-money screens. Setup
 * copies the bundled database and opens the preferences the tests read. Owned SKUs are set through
 * the static IInAppBillingService.Stub.setOwnedSkus before the billing screen starts, because
 * access is checked right after start. pressButton returns the latest dialog's message before
 * pressing, so the caller can check what was asked.
 */
package com.beldario.appid1507.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.MainActivity;
import com.beldario.appid1507.NoMoneyActivity;
import com.beldario.appid1507.R;
import com.beldario.appid1507.billing.BillingActivity;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	AndroidHost host;
	MyPreferencesManager preferences;

	@Before
	public void installGuide() throws Exception {
		host = new AndroidHost();
		new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
		preferences = new MyPreferencesManager(host.app);
	}

	/**
	 * The message is read before the click because pressing the button may close or replace the
	 * dialog.
	 */
	static String pressButton(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void purchaseOfAnUnpaidUserDoesNotGoThrough() throws Exception {
		// With no owned SKUs, the buy prompt starts with the premium text. Confirming ends in the
		// Billing error message, and offline_map_access stays 0.
		IInAppBillingService.Stub.setOwnedSkus(new ArrayList<String>());
		BillingActivity billing = host.start(BillingActivity.class, new Intent(host.app, BillingActivity.class));
		host.run(3000);
		assertTrue(pressButton(DialogInterface.BUTTON_POSITIVE).startsWith(billing.getString(R.string.but_premium_you_will_get)));
		host.run(3000);
		assertEquals("Billing error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, preferences.loadIntPreferences("offline_map_access"));
	}

	@Test
	public void ownedPurchaseGivesPremiumAccess() throws Exception {
		IInAppBillingService.Stub.setOwnedSkus(new ArrayList<String>(Collections.singletonList("offline_map_access1507")));
		BillingActivity billing = host.start(BillingActivity.class, new Intent(host.app, BillingActivity.class));
		host.run(3000);
		// Owning offline_map_access1507 is enough to grant access while the screen starts.
		// Pressing the button then gives the already-premium message.
		assertEquals(1, preferences.loadIntPreferences("offline_map_access"));
		pressButton(DialogInterface.BUTTON_POSITIVE);
		host.run(2000);
		// setOwnedSkus is static, so the list is emptied again before the test ends.
		IInAppBillingService.Stub.setOwnedSkus(new ArrayList<String>());
		assertEquals(billing.getString(R.string.you_already_premium), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void purchaseThatTheStoreCompletesGivesPremiumAccess() throws Exception {
		BillingActivity billing = host.start(BillingActivity.class, new Intent(host.app, BillingActivity.class));
		host.run(2000);
		// The purchase data is a JSON object whose productId is the same SKU as above. With
		// RESPONSE_CODE 0 and request code 1001, the result must grant access and show the
		// now-premium message.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"offline_map_access1507\"}");
		shadowOf(billing).callOnActivityResult(1001, android.app.Activity.RESULT_OK, result);
		assertEquals(1, preferences.loadIntPreferences("offline_map_access"));
		assertEquals(billing.getString(R.string.now_you_have_premium), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void mapTypeChoiceOpensTheMapOfTheChosenType() throws Exception {
		// With a file size of 1000 and scale 16 for the mbtiles map, the raster choice stores type
		// 1 and opens the map. With the size blank, just opening the chooser again stores type 2
		// with no click.
		preferences.saveStringPreferences("offline_map_file_size_mbtiles", "1000");
		preferences.saveStringPreferences("offline_map_scale_mbtiles", "16");
		MapTypeActivity choice = host.start(MapTypeActivity.class, new Intent(host.app, MapTypeActivity.class));
		choice.findViewById(R.id.map_type_rast_select).performClick();
		assertEquals(1, preferences.loadIntPreferences("map_setting_type_user"));
		assertEquals(EasyMapActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

		preferences.saveStringPreferences("offline_map_file_size_mbtiles", "");
		host.start(MapTypeActivity.class, new Intent(host.app, MapTypeActivity.class));
		assertEquals(2, preferences.loadIntPreferences("map_setting_type_user"));
	}

	@Test
	public void pinScreenAppIdScreenAndNoMoneyScreen() throws Exception {
		SecurityStartActivity pin = host.start(SecurityStartActivity.class, new Intent(host.app, SecurityStartActivity.class));
		((EditText) pin.findViewById(R.id.security_start_editText)).setText("1234");
		// Pin 1234 is rejected with the enter-error message. 5555 opens the main screen while no
		// security_pin is stored.
		pin.findViewById(R.id.security_start_button).performClick();
		assertEquals(pin.getString(R.string.security_start_error_enter), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) pin.findViewById(R.id.security_start_editText)).setText("5555");
		pin.findViewById(R.id.security_start_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		// Once security_pin is 2468, the field still holding 5555 starts nothing, and only 2468
		// opens the main screen again.
		preferences.saveStringPreferences("security_pin", "2468");
		pin.findViewById(R.id.security_start_button).performClick();
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
		((EditText) pin.findViewById(R.id.security_start_editText)).setText("2468");
		pin.findViewById(R.id.security_start_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

		// The entered id replaces APP_ID and the start screen is opened.
		EnterAppIdActivity appId = host.start(EnterAppIdActivity.class, new Intent(host.app, EnterAppIdActivity.class));
		((EditText) appId.findViewById(R.id.enter_app_id_editText)).setText("1508");
		appId.findViewById(R.id.enter_app_id_button).performClick();
		assertEquals("1508", preferences.loadStringPreferences("APP_ID"));
		assertEquals(StartActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

		NoMoneyActivity noMoney = host.start(NoMoneyActivity.class, new Intent(host.app, NoMoneyActivity.class));
		// The close button of the no-money screen must finish it.
		noMoney.findViewById(R.id.nomoney_closeapp).performClick();
		assertTrue(noMoney.isFinishing());
	}
}
