/*
 * A base activity that colours the support action bar and shows a cart button in the options menu
 * when the cart is enabled. It reports start and stop to Google Analytics through EasyTracker. On
 * API 11 and up it forwards configuration changes, post-create sync and menu taps to
 * mDrawerToggle. Nothing here assigns that toggle, so subclasses must set it. A tap on the cart
 * button hands off to IntentChooser with the "busket" type.
 */
package com.beldario.appid1507.helper;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.menu.BasketButton;

public class MyActivity extends AppCompatActivity {
    Menu menu;
    final String LOG_TAG = "MyActivity";

    /**
     * Stays null unless a subclass sets it, and on API 11 and up it is used without a null check
     * in onPostCreate, onConfigurationChanged and onOptionsItemSelected.
     */
    protected ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mDrawerToggle.onConfigurationChanged(config);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        Settings settings = new Settings();

        // The cart button is shown only when the cart is enabled
        int showCart = settings.getShowCart(this);
        if(showCart!=0) {
            // The inflated menu must contain R.id.action_menu, because the result of findItem is
            // used right away.
            getMenuInflater().inflate(R.menu.main_activity_actions, this.menu);

            MenuItem menuItem = this.menu.findItem(R.id.action_menu);
            // The custom BasketButton view replaces the plain item only on API 11 and up. Below
            // that the item is shown as inflated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                BasketButton basketButton = new BasketButton(this);
                menuItem.setActionView(basketButton);
            }

        }
        return super.onCreateOptionsMenu(this.menu);
    }
    @Override
    public void onLowMemory(){
        Log.d(LOG_TAG, "onLowMemory");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // When the toggle consumes the tap, the switch is skipped and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDrawerToggle.onOptionsItemSelected(item))
        {
            result = true;
        }
        else
        {
            switch (item.getItemId())
            {
                case R.id.action_menu: // ***************** Cart Menu  ************************************
                    // The title "" is non-null, so IntentChooser still attaches an empty "title"
                    // extra.
                    new IntentChooser(MyActivity.this,"busket",null, "");
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = getSupportActionBar();
        ColorsManager colorsManager = new ColorsManager(this);
        // This runs again on every resume. Below API 11 the bar keeps its theme colour and shows
        // no up arrow.
        if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    public void setActionBarTitle() {
        // When a "title" extra arrives, such as the one IntentChooser attaches, the bar title is
        // left as it is. Only without that extra is the default string set.
        if(getIntent().getStringExtra("title")==null){
            ActionBar actionBar = getSupportActionBar();
            if(actionBar!=null){


                actionBar.setTitle(getString(R.string.default_main));
            }
        }
    }

}
