/*
 * Edits the name and description of one saved point in the local UserTable, chosen by the intent's
 * "id" extra. The fields are prefilled from that row when it is found, and the keyboard's Done
 * action hides the keyboard. Saving writes both fields back with an update and returns RESULT_OK,
 * while cancelling returns RESULT_CANCELED. Each table is opened for one query or update and
 * closed straight after it.
 */
package com.beldario.appid1507.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.helper.SubActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class AddUserPointActivity extends SubActivity {

	EasyTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_add_user_point);
		loadLeftMenu();
		tracker = EasyTracker.getInstance(this);
		tracker.send(MapBuilder.createEvent("favorites", "edit point", "load", null).build());
		
		// The same id selects the row to prefill and the row to update.
		final String id = getIntent().getStringExtra("id");
		
		final EditText name = (EditText) findViewById(R.id.map_add_user_point_name_edittext);
		
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	           // Returning true consumes Done so no default editor action runs as well; any other
	           // action returns false and keeps its default handling.
	           if(actionId == EditorInfo.IME_ACTION_DONE){
	               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	               // Uses the window token of whichever view has focus, which is the field that
	               // just sent Done.
	               imm.hideSoftInputFromWindow(AddUserPointActivity.this.getCurrentFocus().getWindowToken(), 0);
	               return true;
	           }
	           return false;
	        }
		 });
		
		final EditText description = (EditText) findViewById(R.id.map_add_user_point_description_edittext);
		
		description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	           if(actionId == EditorInfo.IME_ACTION_DONE){
	               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	               imm.hideSoftInputFromWindow(AddUserPointActivity.this.getCurrentFocus().getWindowToken(), 0);
	               return true;
	           }
	           return false;
	        }
		 });
		
		Button add = (Button) findViewById(R.id.map_add_user_point_add);
		
		Button cancel = (Button) findViewById(R.id.map_add_user_point_cancel);
		
		UserTable table = new UserTable(this);
		
		// The lookup is filtered by the point id, and the result is read under key 0 of the
		// SparseArray.
		SparseArray<HashMap<String, String>> oldData = table.select(new String[] { "name", "description"}, "id=?", new String[]{id});
		
		// Closed straight after the read; the save handler opens its own table later.
		table.closeDatabase();
		
		// When no row matches, both fields keep the text the layout gives them.
		if(oldData.size()>0){
			HashMap<String, String> obj = oldData.get(0);
			name.setText(obj.get("name"));
			description.setText(obj.get("description"));
		}
		
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tracker.send(MapBuilder.createEvent("contact page", "edit point button", "press", null).build());
				UserTable table = new UserTable(AddUserPointActivity.this);
				
				ContentValues cv = new ContentValues();
				cv.put("name", name.getText().toString());
				cv.put("description", description.getText().toString());
				
				// Only rows whose id equals this point's id change; RESULT_OK is returned either
				// way.
				table.update(cv, "id=?", new String[] { id });
				
				table.closeDatabase();
				
				AddUserPointActivity.this.setResult(RESULT_OK);
				AddUserPointActivity.this.finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result is set before finish so the calling screen receives it.
				AddUserPointActivity.this.setResult(RESULT_CANCELED);
				tracker.send(MapBuilder.createEvent("contact page", "cancel point button", "press", null).build());
				AddUserPointActivity.this.finish();
			}
		});
	}

	@Override
	public void setActionBarTitle() {
	}
}
