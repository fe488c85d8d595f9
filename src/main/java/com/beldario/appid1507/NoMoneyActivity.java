/*
 * Shows the nomoney layout as a standalone screen, tints its root view with the title color from
 * ColorsManager, and ends itself when the user presses the close button.
 */
package com.beldario.appid1507;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.beldario.appid1507.helper.ColorsManager;

public class NoMoneyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomoney);

		RelativeLayout nomoney_main = (RelativeLayout) NoMoneyActivity.this.findViewById(R.id.nomoney_main);
		nomoney_main.setBackgroundColor(new ColorsManager(this).getTitleColor());

		Button nomoney_closeapp = (Button) this.findViewById(R.id.nomoney_closeapp);
		nomoney_closeapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// finish ends only this activity; whatever is beneath it in the task's back stack
				// is shown next.
				finish();

			}
		});

	}
}
