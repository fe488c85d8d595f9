/*
 * Shows a contacts message fetched by a POST request to the URL given in the intent extra "url",
 * and offers a menu action that opens a map. onCreate sets the layout, finds the progress bar and
 * then starts the download through downloadJSON. onContactsLoaded keeps the received JSON in
 * mapInfo and shows its "message" value. The show-map menu item later reads "map_url" from that
 * same object, so it needs an answer to have been stored first.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ActivityInterface;
import com.beldario.appid1507.helper.IntentChooser;
import com.beldario.appid1507.helper.MyTaskPost;
import com.beldario.appid1507.map_module.ExMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import org.json.simple.JSONObject;

public class ContactActivity extends ExMapActivity implements ActivityInterface{
	
	/**
	 * Holds the last answer given to onContactsLoaded and stays null until then. The show-map menu
	 * action reads it.
	 */
	private JSONObject mapInfo;
	private ActionBarDrawerToggle drawerToggle;
	private final String logTag = "ContactActivity";
	public ProgressBar progressBar;
	/**
	 * The list is created empty and nothing here adds to it, so the request is sent without form
	 * fields.
	 */
	private List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
	
	
	@Override
	public void downloadJSON() {
		
		// Checked for null because downloadJSON is public and findViewById returns null when the
		// layout has no such view.
		if(progressBar!=null)
			progressBar.setVisibility(View.VISIBLE);
		
		String url = this.getIntent().getStringExtra("url");
		// The progress bar goes to the task along with the request parameters. This class itself
		// never hides the bar again.
		MyTaskPost loader = new MyTaskPost(this,"MyCurrentLocationListener",requestParams, progressBar);
		
		// Without a "url" extra no request is made, and the bar stays visible.
		if (url != null) {
		   	loader.execute(url);
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.contactslist);
        
        progressBar = (ProgressBar)findViewById(R.id.contactlist_loader);
        downloadJSON();
      }

	/**
	 * The contacts' answer: its message is shown, its map_url is the map that the menu opens.
	 */
	public void onContactsLoaded(JSONObject contacts) {
		mapInfo = contacts;
		((TextView) findViewById(R.id.contactlist_text)).setText(String.valueOf(contacts.get("message")));
	}

    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         MenuInflater inflater = getMenuInflater();
         
         inflater.inflate(R.menu.map_menu_action_bar_map, menu);
         
         return super.onCreateOptionsMenu(menu);
     }
    
        
    @Override
   	public boolean onOptionsItemSelected(MenuItem item) {
       	
    	boolean handled = true;
    	
    	Log.d(logTag,"press!");
       	
    	// The drawer toggle gets the first chance to handle the item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && drawerToggle != null) {	
          
        	 if (drawerToggle.onOptionsItemSelected(item)) {
           		 return true;
           	 }
        }
            
        switch (item.getItemId()) {
    	case R.id.map_action_show_map:
  	      // This needs onContactsLoaded to have run and its JSON to contain "map_url". The value
  	      // is passed on as a string through toString.
  	      Object mapId = mapInfo.get("map_url");
  	      new IntentChooser(this, "map",mapId.toString(),"");
  	      break;
  	   // Any item that is not the show-map action is passed to the superclass, and its result is
  	   // returned.
  	   default: handled =  super.onOptionsItemSelected(item);
        }
    	
    	return handled;
    }


	@Override
	public void onResume() {
		super.onResume();
		 Log.d(logTag, "onResume");
	}

}
