/*
 * Lets the user pick a start and an end travel date and, once both are set with the start not
 * after the end, stores status 4 under the key TouristOrResidentActivity uses and closes. Each
 * date button resets the shared calendar field and moves it to the date already chosen, if any. It
 * then opens a CalendarView dialog on API 17 and up, or a DatePickerDialog below that. Every pick
 * is formatted as yyyy-MM-dd, kept in startDate or endDate, saved to preferences at once and shown
 * on its button. The Next button parses both strings back and compares them, while Skip just
 * finishes.
 */
package com.beldario.appid1507.start;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.MyPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TouristWithDateActivity extends AppCompatActivity{

    MyPreferencesManager preferences;
    final String tag = "TouristWithDateActivity";
    /**
     * Shared by both date buttons and the Next button and reassigned by each of their click
     * handlers; it is null until one of them runs, so the button update methods are only called
     * from inside those handlers' dialogs.
     */
    Calendar calendar;

    Button startDateButton;
    Button endDateButton;

    /**
     * Both strings start empty in each new instance and are not read back from preferences, so the
     * Next check only sees dates picked in this instance, even though earlier picks remain stored.
     */
    String startDate = "";
    String endDate = "";

    /**
     * The month arrives zero-based, as from CalendarView, DatePicker and Calendar.MONTH. The
     * expression m + 1 + "" adds before converting because it evaluates left to right, so m=0
     * gives "1", which the padding turns into "01"; d=5 likewise becomes "05". The result matches
     * the yyyy-MM-dd pattern that setCalendarDate and the Next button parse.
     */
    final void setStartDate(int y, int m, int d){
            String month = m + 1 + "";
            if (month.length() == 1) {
                month = "0" + month;
            }
            String day = d + "";
            if (day.length() == 1) {
                day = "0" + day;
            }
            startDate = y + "-" + month + "-" + day;
    }

    /**
     * Same formatting as setStartDate, written to endDate instead.
     */
    final void setEndDate(int y, int m, int d){
        String month = m + 1 + "";
        if (month.length() == 1) {
            month = "0" + month;
        }
        String day = d + "";
        if (day.length() == 1) {
            day = "0" + day;
        }
        endDate = y + "-" + month + "-" + day;
    }

    /**
     * Moves the shared calendar to the parsed day. An empty string leaves it untouched, and on a
     * parse failure setTime is never reached, so the calendar keeps its previous time. Requires
     * calendar to be non-null when date is non-empty.
     */
    final void setCalendarDate(String date){
        if(!date.equals("")) {
            // Same pattern and locale as the Next button's parsing, so strings built by
            // setStartDate and setEndDate parse back to the same day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date parsedDate = null;
            try {
                parsedDate = sdf.parse(date);
                calendar.setTime(parsedDate);
            } catch (ParseException e) {
                onDateParseFailed();
            }
        }
    }

    /**
     * Re-parses startDate into calendar before reading it, so the label shows the stored pick
     * rather than whatever time calendar held. With day 5 and month index 0 the text is "5", then
     * the short month name in the default locale, then the year, separated by spaces.
     */
    final void updateStartDateButton(){
        setCalendarDate(startDate);
        String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        startDateButton.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + monthName + " " + calendar.get(Calendar.YEAR));
    }

    final void onDateParseFailed(){

    }

    /**
     * Same as updateStartDateButton, for endDate and endDateButton.
     */
    final void updateEndDateButton(){
        setCalendarDate(endDate);
        String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        endDateButton.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + monthName + " " + calendar.get(Calendar.YEAR));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new MyPreferencesManager(this);

        setContentView(R.layout.tourist_with_date);

        startDateButton = ((Button)findViewById(R.id.tourist_with_date_start_date));

        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the current moment, then jumps to the earlier pick if there is one,
                // so the picker opens on today the first time and on the chosen day after that.
                calendar = Calendar.getInstance();

                Log.d(tag, "calendar =" + calendar.getTimeInMillis());

                 if(!startDate.equals("")) {
                     setCalendarDate(startDate);
                 }

                 // CalendarView in an AlertDialog is used from API 17; older versions fall back to
                 // DatePickerDialog.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                     LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                             .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                     // Inflated without a parent, so the root's layout params are ignored; the
                     // builder's setView attaches it.
                     FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.calendar_dialog, null, false);
                     CalendarView calendarView = (CalendarView) fl.findViewById(R.id.calendar);
                     calendarView.setDate(calendar.getTimeInMillis());
                     calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                         @Override
                         public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                             setStartDate(year, month, dayOfMonth);
                             // Each tapped day is saved immediately, so closing the dialog in any
                             // way keeps the last tapped day.
                             preferences.saveStringPreferences("tourist_with_date_start_date", startDate);
                             updateStartDateButton();
                         }
                     });
                     AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
                     builder.setView(fl);
                     builder.setPositiveButton(getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                            // OK only acts if no day was tapped, so accepting the initially shown
                            // date still records a value; calendar here still holds the current
                            // moment set by the click handler.
                            if(startDate.equals("")) {
                                setStartDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                preferences.saveStringPreferences("tourist_with_date_start_date", startDate);
                                updateStartDateButton();
                            }
                         }
                     });
                     builder.show();
                 }
                else {

                        // Opens on calendar's year, month and day; onDateSet receives a zero-based
                        // month, which setStartDate shifts.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(TouristWithDateActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int y, int m, int d) {
                                Log.d(tag, "" + y + "-" + m + "-" + d);
                                setStartDate(y, m, d);
                                preferences.saveStringPreferences("tourist_with_date_start_date", startDate);
                                updateStartDateButton();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                        datePickerDialog.show();
                }
            }
        });

        endDateButton = (Button)findViewById(R.id.tourist_with_date_end_date);
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to one month ahead of today; Calendar.add clamps the day to the last
                // day of the next month when that month is shorter.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, 1);

                if(!endDate.equals("")){
                    setCalendarDate(endDate);
                }

                // Same dialog choice and save-on-tap behaviour as the start button, for endDate
                // and its own preference key.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.calendar_dialog, null, false);
                    CalendarView calendarView = (CalendarView)fl.findViewById(R.id.calendar);
                    calendarView.setDate(calendar.getTimeInMillis());
                    calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                        @Override
                        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                            setEndDate(year, month, dayOfMonth);
                            preferences.saveStringPreferences("tourist_with_date_end_date", endDate);
                            updateEndDateButton();
                        }
                    });
                    AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
                    builder.setView(fl);
                    builder.setPositiveButton(getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no day tapped, OK stores the date shown, one month from today.
                            if(endDate.equals("")) {
                                setEndDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                preferences.saveStringPreferences("tourist_with_date_end_date", endDate);
                                updateEndDateButton();
                            }
                        }
                    });
                    builder.show();
                }

                else {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(TouristWithDateActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int y, int m, int d) {
                                setEndDate(y, m, d);
                                preferences.saveStringPreferences("tourist_with_date_end_date", endDate);
                                updateEndDateButton();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                        datePickerDialog.show();
                }
            }
        });

        Button button = (Button)findViewById(R.id.tourist_with_date_next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates must be non-empty; the start date is checked first, so if both are
                // missing only the start-date message appears.
                if(startDate != null && !startDate.equals("")){
                    if(endDate != null && !endDate.equals("")){

                        calendar = Calendar.getInstance();
                        Calendar startDateCalendar = Calendar.getInstance();

                        Date startDateDate = null;
                        try {
                            // Parses with the same pattern used to build the string; a failure
                            // calls onDateParseFailed and returns without saving the status.
                            startDateDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(startDate);
                            startDateCalendar.setTime(startDateDate);
                        } catch (ParseException e) {
                            onDateParseFailed();
                            return;
                        }

                        Calendar endDateCalendar = Calendar.getInstance();
                        Date endDateDate = null;
                        try {
                            endDateDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(endDate);
                            endDateCalendar.setTime(endDateDate);
                        } catch (ParseException e) {
                            onDateParseFailed();
                            return;
                        }

                        // check if start date is bigger than end date
                        if(startDateCalendar.getTimeInMillis() > endDateCalendar.getTimeInMillis()){
                            // Reached only when the start is strictly after the end; equal dates
                            // pass, so a one-day trip is accepted. Both calendars come from
                            // day-only strings parsed to midnight, so the millisecond comparison
                            // is by day.
                            AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
                            builder.setMessage("Invalid date!");
                            builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                        else {
                            // Overwrites whatever status was stored under this key; the dates
                            // themselves were already saved as they were picked.
                            preferences.saveIntPreferences("user_status_tourist_or_not", 4);
                            finish();
                        }
                    }
                    else{
                        // The message joins the quoted end-date label with the field_is_required
                        // string; OK only dismisses it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
                        builder.setMessage("\""+ getString(R.string.end_date) +"\" - " + getString(R.string.field_is_required));
                        builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(TouristWithDateActivity.this);
                    builder.setMessage("\""+ getString(R.string.start_date) +"\" - " + getString(R.string.field_is_required));
                    builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }
        });

        // The layout's label is upper-cased at runtime in the default locale.
        TextView skip = (TextView)findViewById(R.id.tourist_with_date_skip);
        String skipString = skip.getText().toString();
        skip.setText(skipString.toUpperCase());
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing status 4; any dates already picked stay stored in
                // preferences.
                finish();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);

        // Title and action bar color are set on every resume, and only when an action bar exists.
        if(actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            actionBar.setTitle(getString(R.string.select_travel_dates));
        }
    }
}
