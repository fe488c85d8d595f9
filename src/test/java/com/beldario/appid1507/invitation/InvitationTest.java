/*
 * Covers the invitation flow. The first start asks whether the user is a tourist, and the choice
 * schedules a daily alarm whose receiver posts a notification. The category screen is skipped once
 * categories are saved. InvitationAdapter must reset rows it reuses. The first test walks its
 * chain in order: the button press sets the preference and the alarm that the later checks read.
 */
package com.beldario.appid1507.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.NoMoneyActivity;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MainMenu;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.notifications.AlarmReceiver;
import com.beldario.appid1507.start.MainStart;
import com.beldario.appid1507.start.TouristOrResidentActivity;
import com.beldario.appid1507.start.TouristWithDateActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

	@Test
	public void firstStartAsksWhoTheUserIsAndTheDailyReminderBringsMatchingCoupons() throws Exception {
		AndroidHost host = new AndroidHost();
		host.start(MainStart.class, new Intent(host.app, MainStart.class));
		host.run(20000);
		TouristOrResidentActivity who = host.last(TouristOrResidentActivity.class);
		// The question screen must come after EasyMapActivity in the host's list of started
		// activities, so the map is started first and the question after it.
		assertTrue(host.activities.indexOf(who) > host.activities.indexOf(host.last(EasyMapActivity.class)));

		// Pressing the tourist button opens the date screen and sets invitation_food to true.
		who.findViewById(R.id.tourist_or_not_tourist_button).performClick();
		host.run(3000);
		assertNotNull(host.last(TouristWithDateActivity.class));
		MyPreferencesManager preferences = new MyPreferencesManager(host.app);
		assertTrue(preferences.loadBooleanPreferences("invitation_food"));
		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm wraps an intent with the app's alarm action. The receiver is
		// then called directly with that same action, and it must post exactly one notification.
		assertEquals("com.beldario.alarm_action", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());

		new AlarmReceiver().onReceive(host.app, new Intent("com.beldario.alarm_action"));
		host.run(5000);
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		InvitationMapActivity offers = host.start(InvitationMapActivity.class, new Intent(host.app, InvitationMapActivity.class));
		ListView list = (ListView) offers.findViewById(R.id.base_map_list);
		// The offer screen's list holds two entries for the bundled data.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void savedCategoriesGoStraightToTheMapAndClose() throws Exception {
		AndroidHost host = new AndroidHost();
		// With is_invitation_set already true, the category screen starts EasyMapActivity and
		// finishes itself while it is being created. That is why both checks can follow the start
		// directly.
		new MyPreferencesManager(host.app).saveBooleanPreferences("is_invitation_set", true);
		NotificationSettingsActivity categories = host.start(NotificationSettingsActivity.class, new Intent(host.app, NotificationSettingsActivity.class));
		assertEquals(EasyMapActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(categories.isFinishing());
	}

	@Test
	public void rowWithoutCouponKeepsNothingOfTheCouponRowItReuses() throws Exception {
		AndroidHost host = new AndroidHost();
		new MainMenu(host.app, "main.sqlite").copyDatabaseFromAsset();
		NoMoneyActivity screen = host.start(NoMoneyActivity.class, new Intent(host.app, NoMoneyActivity.class));
		SparseArray<HashMap<String, String>> items = new SparseArray<HashMap<String, String>>();
		HashMap<String, String> coupon = new HashMap<String, String>();
		coupon.put("coupon_id", "c1");
		coupon.put("text", "A second coffee for free");
		coupon.put("phone", "+70000000201");
		coupon.put("map_id", "2");
		items.put(0, coupon);
		HashMap<String, String> notice = new HashMap<String, String>();
		notice.put("text", "New offers every morning");
		items.put(1, notice);

		InvitationAdapter adapter = new InvitationAdapter(screen, items);
		// The row built for the coupon at position 0 is passed back as convertView for position 1.
		// The notice row has only text, so reusing the coupon row must leave its phone view gone
		// and no long-click listener set.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.GONE, row.findViewById(R.id.invitation_adapter_phone).getVisibility());
		assertNull(shadowOf(row).getOnLongClickListener());
	}
}
