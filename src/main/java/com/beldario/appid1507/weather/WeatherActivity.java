package com.beldario.appid1507.weather;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1507.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Five-day forecast: one row a day with its highest and lowest temperature (°C), from the extras
 * maxTemps and minTemps. Days without a value are left out.
 */
public class WeatherActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		String[] maxTemps = getIntent().getStringArrayExtra("maxTemps");
		String[] minTemps = getIntent().getStringArrayExtra("minTemps");
		LinearLayout days = (LinearLayout) findViewById(R.id.weather_days);
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
		Calendar day = Calendar.getInstance();
		for (int i = 0; maxTemps != null && i < maxTemps.length; i++) {
			if (maxTemps[i] != null && minTemps != null && minTemps[i] != null) {
				TextView row = new TextView(this);
				row.setTextSize(18);
				row.setPadding(0, 8, 0, 8);
				row.setText(dayFormat.format(day.getTime()) + ":  " + maxTemps[i] + "° / " + minTemps[i] + "°C");
				days.addView(row);
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
