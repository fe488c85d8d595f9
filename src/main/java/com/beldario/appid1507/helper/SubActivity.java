package com.beldario.appid1507.helper;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.menu.LeftMenuPopulator;

import java.util.HashMap;

/**
 * Screen with the left drawer menu: the screen's content goes into mDrawer at index 0, the
 * drawer lists the left_menu rows and a tap on a row opens it through IntentChooser.
 */
public class SubActivity extends MyActivity {

	public DrawerLayout mDrawer;
	public MyPreferencesManager myPreferencesManager;
	public String mainDbFileName;
	public EasyTracker easyTracker;
	LeftMenuPopulator leftMenuPopulator = new LeftMenuPopulator();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// MyActivity.onCreate calls setActionBarTitle, which subclasses read preferences in
		myPreferencesManager = new MyPreferencesManager(this);
		mainDbFileName = new Settings().getDbFileName(this);
		easyTracker = EasyTracker.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_activity);
		loadLeftMenu();
	}

	/**
	 * Puts the screen into the drawer layout when it set a content view of its own, then fills the
	 * left menu.
	 */
	public void loadLeftMenu() {
		if (findViewById(R.id.left_drawer) == null) {
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			View screen = content.getChildAt(0);
			content.removeView(screen);
			setContentView(R.layout.sub_activity);
			((ViewGroup) findViewById(R.id.drawer_layout)).addView(screen, 0);
		}
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.app_name, R.string.app_name);
		mDrawer.setDrawerListener(mDrawerToggle);
		leftMenuPopulator.populateMenu(this);
		ListView leftDrawer = (ListView) findViewById(R.id.left_drawer);
		leftDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> item = leftMenuPopulator.menuItems.get(position);
				mDrawer.closeDrawers();
				new IntentChooser(SubActivity.this, item.get("item_type"), item.get("item_url"), item.get("item_name"));
			}
		});
	}
}
