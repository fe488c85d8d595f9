package com.beldario.appid1507.map_module;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.map_module.contact_page.ContactActivity;

public class ExMapActivity extends AppCompatActivity {

    public ActionBarDrawerToggle menuHelper;
    
    /**
     * Menu object of action bar.
     */
    Menu menu;
    
    final String tag = "ExMapActivity";
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // menuHelper is used only on API 11 and above, and may be null here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (menuHelper != null)
                menuHelper.syncState();
        }
    }
    
    /**
     * Inflates action bar layout and add actions to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu_action_bar_list, menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Handles the menu actions. 
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(tag, "press!");
        boolean consumed = false;
        
        // First give a chance to the menu helper
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The menu helper gets the item first. Only if it returns false does the switch below
            // run.
            if (menuHelper != null) {
                consumed = menuHelper.onOptionsItemSelected(item);
            }
        }
        
        // If no widget handled the event and the user pressed
        // an item of the action bar then we handle the event here
        if (!consumed) {
            // The list action opens ContactActivity. Any other id goes to the superclass.
            switch (item.getItemId()) {
            case R.id.map_action_show_list: {
                Intent intent = new Intent(this, ContactActivity.class);
                startActivity(intent);
                // Set to true so the superclass never sees this item.
                consumed = true; // clicked item has been handled
            }
            break;
            default: {
                consumed = super.onOptionsItemSelected(item);
            }
            break;
            }
        }
        return consumed;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Unlike the other uses, there is no null check here. On API 11+, menuHelper must be
            // set before any configuration change reaches this.
            menuHelper.onConfigurationChanged(newConfig);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The menu is rebuilt only when one is stored in the field. Clearing first avoids
        // inflating the items twice.
        if(menu != null) { // rebuild the action bar menu
            menu.clear();
            onCreateOptionsMenu(menu);
        }
    }
    
    @Override
    public void onLowMemory() {
        Log.d("ExMapActivity", "onLowMemory");
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // tracker: activity start
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // tracker: activity stop
        EasyTracker.getInstance(this).activityStop(this);
    }
}
