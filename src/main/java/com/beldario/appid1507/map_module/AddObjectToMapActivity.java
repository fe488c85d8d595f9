/*
 * Collects a place's two names and an employee picked from a fixed two-entry spinner, then posts
 * them with the coordinates the launching intent supplied. While the screen is being created it
 * also starts a GET of the intent's "url" extra through downloadJSON, its ActivityInterface hook.
 * Both requests run through MyTaskGet and MyTaskPost, which are given this activity and the same
 * tag.
 */
package com.beldario.appid1507.map_module;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ActivityInterface;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.MyTaskPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddObjectToMapActivity extends SubActivity implements ActivityInterface{
    /**
     * Used for logging and also handed to both the GET and the POST task as their tag.
     */
    private final String tag = "AddObjectToMapActivity";
	
	/**
	 * Boxed values filled in onCreate; the click handler calls toString on them, so they must be
	 * set before any click.
	 */
	Double latitude, longitude;
	EditText factNameEdit;
	EditText yurNameEdit;
	Spinner employeeSpinner;

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
	}
	
	@Override
	public void downloadJSON(){		
		// No request is started when the intent carries no "url" extra, though the task object is
		// still built.
		String url = getIntent().getStringExtra("url");
		MyTaskGet taskGet = new MyTaskGet(this, tag);
		if(url!=null)taskGet.execute(url);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_object_data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getSupportActionBar().hide();
        }
		
		downloadJSON();
		
		// Missing extras fall back to 0.0, so the post then sends latitude "0.0" and longitude
		// "0.0".
		latitude = getIntent().getDoubleExtra("latitude", 0.0);
		longitude = getIntent().getDoubleExtra("longitude", 0.0);
		
		factNameEdit = (EditText) findViewById(R.id.map_object_data_fact_name);		
		yurNameEdit = (EditText) findViewById(R.id.map_object_data_yur_name);
		employeeSpinner = (Spinner) findViewById(R.id.map_object_data_employee); 
		
		// The spinner has exactly these two entries and starts on the first, so getSelectedItem at
		// click time always returns one of them.
		String[] names = new String[] {
		    		"Иванов И.И.",
		    		"Петров П.П."
	    	};
	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	     		   android.R.layout.simple_spinner_item, names);
	    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	employeeSpinner.setAdapter(adapter);
		
		Button send = (Button) findViewById(R.id.map_object_data_send);
		send.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				
				String factName = factNameEdit.getText().toString();
				String yurName = yurNameEdit.getText().toString();
				String employeeName = employeeSpinner.getSelectedItem().toString();
				
				// Six pairs are sent: both names, the employee, the app id and the two coordinates
				// as decimal strings.
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("factName", factName));
		        params.add(new BasicNameValuePair("yurName", yurName));
		        params.add(new BasicNameValuePair("employeeName", employeeName));
		        params.add(new BasicNameValuePair("app_id", "YOUR_APP_ID"));
		        params.add(new BasicNameValuePair("latitude", latitude.toString()));
		        params.add(new BasicNameValuePair("longitude", longitude.toString()));
		        
		        // The post is handed this activity and the same tag as the GET, so both requests
		        // identify this screen.
		        MyTaskPost taskPost = new MyTaskPost(AddObjectToMapActivity.this, tag, params, null);
		        taskPost.execute("http://backend.example/map/api/saveDataFromApp");
						
			}
		});
	}
}
