/*
 * Asks the user to press one of three buttons and records the choice in preferences as status 1, 2
 * or 3, together with a preset of eleven boolean invitation flags for that choice. Each button
 * handler writes its flag preset first and then calls saveUserStatus. That call marks invitations
 * as set and switched on, schedules the next-day alarm task and finishes this screen. For the
 * first button only, it then opens TouristWithDateActivity when no start date is stored yet.
 */
package com.beldario.appid1507.start;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.notifications.AlarmHelper;

public class TouristOrResidentActivity extends AppCompatActivity{

    /**
     * Created in onCreate; every save method below uses it, so none of them may run before
     * onCreate.
     */
    MyPreferencesManager preferences;
    final String tag = "TouristOrResident";
    /**
     * Set only by the first button's handler and never cleared; openDateSelectionIfNeeded reads it
     * to decide whether the date screen follows.
     */
    boolean touristSelected = false;

    /**
     * Preset for status 1: events, travels, tourism and food on, the other seven flags off.
     */
    final void saveTouristInvitations(){
        preferences.saveBooleanPreferences("invitation_cars", false);
        preferences.saveBooleanPreferences("invitation_events", true);
        preferences.saveBooleanPreferences("invitation_medicine", false);
        preferences.saveBooleanPreferences("invitation_travels", true);
        preferences.saveBooleanPreferences("invitation_finance", false);
        preferences.saveBooleanPreferences("invitation_animals", false);
        preferences.saveBooleanPreferences("invitation_cinema", false);
        preferences.saveBooleanPreferences("invitation_tourism", true);
        preferences.saveBooleanPreferences("invitation_clothes", false);
        preferences.saveBooleanPreferences("invitation_food", true);
        preferences.saveBooleanPreferences("invitation_beauty", false);
    }

    /**
     * Called after a flag preset has been written, so the status and the flags are both stored
     * before the screen closes. Status 4 is written under the same key by TouristWithDateActivity
     * once valid dates are confirmed.
     */
    final void saveUserStatus(int status){
        preferences.saveIntPreferences("user_status_tourist_or_not", status);
        preferences.saveBooleanPreferences("is_invitation_set", true);
        preferences.saveBooleanPreferences("invitation_switch", true);
        showInvitationNotification();
        // finish only marks this activity to close once the click returns, so the startActivity
        // that may follow still launches the date screen, and Back from that screen does not
        // return here.
        finish();
        openDateSelectionIfNeeded();
    }

    /**
     * Preset for status 3: all eleven flags on.
     */
    final void selectAllInvitations(){
        preferences.saveBooleanPreferences("invitation_cars", true);
        preferences.saveBooleanPreferences("invitation_events", true);
        preferences.saveBooleanPreferences("invitation_medicine", true);
        preferences.saveBooleanPreferences("invitation_travels", true);
        preferences.saveBooleanPreferences("invitation_finance", true);
        preferences.saveBooleanPreferences("invitation_animals", true);
        preferences.saveBooleanPreferences("invitation_cinema", true);
        preferences.saveBooleanPreferences("invitation_tourism", true);
        preferences.saveBooleanPreferences("invitation_clothes", true);
        preferences.saveBooleanPreferences("invitation_food", true);
        preferences.saveBooleanPreferences("invitation_beauty", true);
    }

    /**
     * Preset for status 2: all eleven flags on except tourism.
     */
    final void selectAllButTourism(){
        preferences.saveBooleanPreferences("invitation_cars", true);
        preferences.saveBooleanPreferences("invitation_events", true);
        preferences.saveBooleanPreferences("invitation_medicine", true);
        preferences.saveBooleanPreferences("invitation_travels", true);
        preferences.saveBooleanPreferences("invitation_finance", true);
        preferences.saveBooleanPreferences("invitation_animals", true);
        preferences.saveBooleanPreferences("invitation_cinema", true);
        preferences.saveBooleanPreferences("invitation_tourism", false);
        preferences.saveBooleanPreferences("invitation_clothes", true);
        preferences.saveBooleanPreferences("invitation_food", true);
        preferences.saveBooleanPreferences("invitation_beauty", true);
    }

    private void openDateSelectionIfNeeded(){
        // The date screen is skipped once a start date string is saved under this key, which
        // TouristWithDateActivity does as soon as a start day is picked.
        if(preferences.loadStringPreferences("tourist_with_date_start_date").equals("")){
            if(touristSelected){
                Intent intent = new Intent(TouristOrResidentActivity.this, TouristWithDateActivity.class);
                startActivity(intent);
            }
        }
    }

    private void showInvitationNotification(){
        // Runs for each of the three choices; the scheduling itself is left to AlarmHelper.
        new AlarmHelper(this).setNextDayTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new MyPreferencesManager(this);
        setContentView(R.layout.tourist_or_not);

        Button button = (Button)findViewById(R.id.tourist_or_not_tourist_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before saveUserStatus, which reads it through
                // openDateSelectionIfNeeded.
                touristSelected = true;
                saveTouristInvitations();
                saveUserStatus(1);
            }
        });

        // The same local variable is reused for each button; each listener is attached before the
        // variable is reassigned.
        button = (Button)findViewById(R.id.tourist_or_not_tourist_resident_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllButTourism();
                saveUserStatus(2);
            }
        });

        button = (Button)findViewById(R.id.tourist_or_not_tourist_other_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllInvitations();
                saveUserStatus(3);
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);
        // Action bar color and title are reapplied on every resume, and only when an action bar
        // exists.
        if(actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            actionBar.setTitle(getString(R.string.how_are_you));
        }
    }
}
