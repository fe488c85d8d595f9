/*
 * Schedules one daily reminder broadcast for AlarmReceiver. setNextDayTask builds a time on the
 * next day at 16 hours with random minutes and seconds. It wraps an intent carrying alarmAction in
 * a broadcast PendingIntent and hands both to AlarmManager, using an exact alarm on KitKat and
 * later. The PendingIntent always has the same request code and action, so each call replaces the
 * earlier alarm instead of adding another.
 */
package com.beldario.appid1507.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class AlarmHelper {
    final String tag = "AlarmHelper";
    public static String alarmAction = "com.beldario.alarm_action";
    Context context;
    AlarmManager alarmManager;

    final int requestCode = 146;

    public AlarmHelper(Context context) {
        Log.d(tag, "Constructor call");
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
    }

    /**
     * Inclusive at both ends: randomInRange(0, 45) computes nextInt(46) and so gives 0 to 45.
     */
    private int randomInRange(int min, int max) {
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setExactAlarm(AlarmManager alarmManager, long date, PendingIntent pendingIntent) {
        alarmManager.setExact(AlarmManager.RTC, date, pendingIntent);
    }

    private PendingIntent createAlarmIntent() {
        Intent intent = new Intent(this.context, AlarmReceiver.class);
        intent.setAction(AlarmHelper.alarmAction);
        return PendingIntent.getBroadcast(this.context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    // Tomorrow at 16:00 plus a random offset of minutes and seconds
    private Calendar buildNextDayCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        calendar.set(Calendar.MINUTE, this.randomInRange(0, 45));
        calendar.set(Calendar.SECOND, this.randomInRange(0, 60));
        // The day is added after the time fields are set, so a call at 09:00 or at 20:00 on a
        // Monday both give Tuesday afternoon.
        calendar.add(Calendar.DAY_OF_WEEK, 1);

        return calendar;
    }

    public void setNextDayTask() {
        Log.d(tag, "setNextDayTask call");
        Calendar calendar = buildNextDayCalendar();
        PendingIntent pendingIntent = createAlarmIntent();

        // setExact exists only from KitKat on; older releases fall back to set, which on those
        // versions already fires at the given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setExactAlarm(alarmManager, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        Log.d(tag, "Set alarm at: " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ", " + calendar.get(Calendar.DAY_OF_WEEK));
    }
}
