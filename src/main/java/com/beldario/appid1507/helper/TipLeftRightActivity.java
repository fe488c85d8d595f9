package com.beldario.appid1507.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.beldario.appid1507.R;

/**
 * One-time tip over the contact pages: swipe left or right for the other places. Closing it saves
 * tip_contact_page = 1, so it is not shown again.
 */
public class TipLeftRightActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_left_right);
		findViewById(R.id.tip_left_right_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyPreferencesManager(TipLeftRightActivity.this).saveIntPreferences("tip_contact_page", 1);
				finish();
			}
		});
	}
}
