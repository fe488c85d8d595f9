/*
 * Handles the reminder alarm and the boot broadcast the same way. It schedules the next day's
 * alarm, which keeps the daily chain going and restores it after a reboot clears pending alarms.
 * It then sends an analytics event and starts InvitationService; other actions are ignored.
 */
package com.beldario.appid1507.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.invitation.InvitationService;

public class AlarmReceiver extends BroadcastReceiver{
    final String tag = "AlarmReceiver";
    final int sessionId = 45323;
    final int resultCode = 3444;
    AlarmHelper alarmHelper;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (AlarmHelper.alarmAction.equals(action)
                || action.equals("android.intent.action.BOOT_COMPLETED")) {
            alarmHelper = new AlarmHelper(context);
            alarmHelper.setNextDayTask();
            GoogleAnalytics.getInstance(context).getTracker("UA-00000000-0").send(MapBuilder.createEvent("reminders", "alarm receive", "loads", null).build());
            Log.d(tag, "Start service");
            context.startService(new Intent(context, InvitationService.class));
        }
    }
}
