/*
 * Shows the invitation category form and stores the choices as boolean preferences. The form has
 * eleven category checkboxes and, on Honeycomb and later, a switch added in code. On a normal
 * launch after the choices were saved once, onCreate skips the form and goes straight to the
 * online map; the from_settings extra forces the form instead. The Next button saves every choice,
 * marks is_invitation_set and asks AlarmHelper to set the next day's task. It then either returns
 * to the caller or opens the map. loadSavedSettings and saveSettings share the same preference
 * keys, and both need onCreate to have found the views first.
 */
package com.beldario.appid1507.invitation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.notifications.AlarmHelper;

/** Класс экрана выбора категорий приглашений.
 */
public class NotificationSettingsActivity extends AppCompatActivity {
    final String logTag = "NotificationSettingsActivity";
    MyPreferencesManager preferences;
    CheckBox carsCheckBox, eventsCheckBox, medicineCheckBox, travelsCheckBox,
            financeCheckBox, animalsCheckBox, cinemaCheckBox, tourismCheckBox,
            clothesCheckBox, foodCheckBox, beautyCheckBox;
    /**
     * Created in code only on Honeycomb or later and null below it, so each use checks for null.
     */
    Switch invitationSwitch;
    /**
     * True when the from_settings extra was set. Then Next closes this screen instead of opening
     * the map, and the saved-settings shortcut in onCreate is skipped.
     */
    boolean fromSettings = false;

    /**
     * Applies stored values only after a save has happened; before that the checkboxes keep their
     * layout states and the switch keeps its initial true. Setting the switch fires its listener
     * only when the stored value differs from the current one.
     */
    private void loadSavedSettings() {
        if (preferences.loadBooleanPreferences("is_invitation_set")) {
            carsCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_cars"));
            eventsCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_events"));
            medicineCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_medicine"));
            travelsCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_travels"));
            financeCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_finance"));
            animalsCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_animals"));
            cinemaCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_cinema"));
            tourismCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_tourism"));
            clothesCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_clothes"));
            foodCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_food"));
            beautyCheckBox.setChecked(preferences.loadBooleanPreferences("invitation_beauty"));
            if (invitationSwitch != null) {
                invitationSwitch.setChecked(preferences.loadBooleanPreferences("invitation_switch"));
            }
        }
    }

    /**
     * Asks AlarmHelper to schedule the next day's task; this runs after every Next tap, not only
     * the first.
     */
    final void scheduleNotifications() {
        new AlarmHelper(this).setNextDayTask();
    }

    /**
     * Writes every category and the switch, then sets is_invitation_set last; loadSavedSettings
     * and onCreate read that flag to tell whether choices exist.
     */
    final void saveSettings() {
        preferences.saveBooleanPreferences("invitation_cars", carsCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_events", eventsCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_medicine", medicineCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_travels", travelsCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_finance", financeCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_animals", animalsCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_cinema", cinemaCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_tourism", tourismCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_clothes", clothesCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_food", foodCheckBox.isChecked());
        preferences.saveBooleanPreferences("invitation_beauty", beautyCheckBox.isChecked());
        if (invitationSwitch != null) {
            preferences.saveBooleanPreferences("invitation_switch", invitationSwitch.isChecked());
        }

        preferences.saveBooleanPreferences("is_invitation_set", true);
    }

    /**
     * From settings, the screen closes and the caller reappears. Otherwise EasyMapActivity starts
     * with map_trigger online_map. On the Next path this screen stays on the back stack, since
     * only onCreate's shortcut calls finish.
     */
    final void openNextScreen() {
        if (fromSettings) {
            finish();
        } else {
            Intent mapIntent = new Intent(NotificationSettingsActivity.this, EasyMapActivity.class);
            mapIntent.putExtra("map_trigger", "online_map");
            startActivity(mapIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new MyPreferencesManager(this);
        // Read before the shortcut check, which needs it along with is_invitation_set.
        fromSettings = getIntent().getBooleanExtra("from_settings", false);

        // On the first run, or when reached from settings, the form is shown. Otherwise the map
        // opens at once and this screen finishes without a content view.
        if (preferences.loadBooleanPreferences("is_invitation_set") && !fromSettings) {
            // Перходим на следующий экран; this screen has nothing to show, so it closes.
            openNextScreen();
            finish();
        } else {
            // Показываем экран выбора категорий.
            setContentView(R.layout.invitation_notification);

            Button nextButton = (Button) findViewById(R.id.invitation_next_button);
            final ColorsManager colorsManager = new ColorsManager(NotificationSettingsActivity.this);
            // The Next button takes the same title color that onResume applies to the action bar.
            nextButton.setBackgroundColor(colorsManager.getTitleColor());
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Сохраняем настройки.
                    saveSettings();
                    // Устанавливаем запланированное событие на работу получения приглашений.
                    scheduleNotifications();
                    // Открываем следующий экран.
                    openNextScreen();
                }
            });

            final LinearLayout checkboxesLayout = (LinearLayout) findViewById(R.id.invitation_notification_checkboxes);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Устанавливаем переключатель.
                LinearLayout switchLayout = (LinearLayout) findViewById(R.id.invitation_for_switch);
                invitationSwitch = new Switch(this);
                // The initial true is set before the listener exists, so the listener first runs
                // on a later change, from loadSavedSettings or the user.
                invitationSwitch.setChecked(true);
                switchLayout.addView(invitationSwitch);
                invitationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Switching off hides the whole checkbox group; the hidden checkboxes keep
                        // their states and saveSettings still saves them.
                        if (isChecked) {
                            invitationSwitch.setText(getString(R.string.default_yes));
                            checkboxesLayout.setVisibility(View.VISIBLE);
                        } else {
                            invitationSwitch.setText(getString(R.string.default_no));
                            checkboxesLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            carsCheckBox = (CheckBox) findViewById(R.id.invitation_cars);
            eventsCheckBox = (CheckBox) findViewById(R.id.invitation_events);
            medicineCheckBox = (CheckBox) findViewById(R.id.invitation_medicine);
            travelsCheckBox = (CheckBox) findViewById(R.id.invitation_travels);
            financeCheckBox = (CheckBox) findViewById(R.id.invitation_finance);
            animalsCheckBox = (CheckBox) findViewById(R.id.invitation_animals);
            cinemaCheckBox = (CheckBox) findViewById(R.id.invitation_cinema);
            tourismCheckBox = (CheckBox) findViewById(R.id.invitation_tourism);
            clothesCheckBox = (CheckBox) findViewById(R.id.invitation_clothes);
            foodCheckBox = (CheckBox) findViewById(R.id.invitation_food);
            beautyCheckBox = (CheckBox) findViewById(R.id.invitation_beauty);

            // Must come after all the findViewById calls, since it writes into those fields.
            loadSavedSettings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Покрасить ActionBar
        ActionBar actionBar = getSupportActionBar();
        final ColorsManager colorsManager = new ColorsManager(NotificationSettingsActivity.this);
        // The tint is applied again on each resume; on older versions, or without a support action
        // bar, the bar is left as it is.
        if((actionBar!=null)&&(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
        }
    }

}
