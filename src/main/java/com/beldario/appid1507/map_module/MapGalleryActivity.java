/*
 * Full-screen gallery that pages through pictures whose URLs, names, licences and authors arrive
 * as parallel string arrays in the starting intent. It opens at the position given by
 * pic_position. The arrays stay in fields next to the pager, whose GalleryPagerAdapter is built
 * with this activity.
 */
package com.beldario.appid1507.map_module;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.menu.LeftMenuPopulator;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class MapGalleryActivity extends SubActivity{
    String[] picUrls;
    String[] picNames;
    String[] picLicenses;
    String[] picAuthors;
    int picPosition;
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
    
	public void showMenu()
	{
		new LeftMenuPopulator().populateMenu(this);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_gallery_activity);
		EasyTracker.getInstance(this).send(MapBuilder.createEvent("gallery", "loads counter", "loads", null).build());
        // The action bar is hidden only on Android 4.0 and later; older versions keep it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if(getSupportActionBar() != null){
				getSupportActionBar().hide();
			}
		}
		
		Intent intent = getIntent();
		picUrls = intent.getStringArrayExtra("pics_urls");
		picAuthors = intent.getStringArrayExtra("pics_authors");
		picNames = intent.getStringArrayExtra("pics_names");
		picLicenses = intent.getStringArrayExtra("pics_licenses");
		// Opens at the first picture when the extra is missing.
		picPosition = intent.getIntExtra("pic_position", 0);

        pager = (ViewPager)findViewById(R.id.map_gallery_activity_pager);
        pagerAdapter = new GalleryPagerAdapter(this, getSupportFragmentManager());
        
		pager.setAdapter(pagerAdapter);
		// Called after setAdapter so the pager already has pages to move to.
		pager.setCurrentItem(picPosition);
        showMenu();
    }

	@Override
	public void setActionBarTitle() {
	}
	
}
