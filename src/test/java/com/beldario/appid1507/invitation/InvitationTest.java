package com.beldario.appid1507.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.notifications.AlarmReceiver;
import com.beldario.appid1507.start.MainStart;
import com.beldario.appid1507.start.TouristOrResidentActivity;
import com.beldario.appid1507.start.TouristWithDateActivity;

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
		assertTrue(host.activities.indexOf(who) > host.activities.indexOf(host.last(EasyMapActivity.class)));

		who.findViewById(R.id.tourist_or_not_tourist_button).performClick();
		host.run(3000);
		assertNotNull(host.last(TouristWithDateActivity.class));
		MyPreferencesManager preferences = new MyPreferencesManager(host.app);
		assertTrue(preferences.loadBooleanPreferences("invitation_food"));
		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		assertEquals("com.beldario.alarm_action", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());

		new AlarmReceiver().onReceive(host.app, new Intent("com.beldario.alarm_action"));
		host.run(5000);
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		InvitationMapActivity offers = host.start(InvitationMapActivity.class, new Intent(host.app, InvitationMapActivity.class));
		ListView list = (ListView) offers.findViewById(R.id.base_map_list);
		assertEquals(2, list.getAdapter().getCount());
	}
}
