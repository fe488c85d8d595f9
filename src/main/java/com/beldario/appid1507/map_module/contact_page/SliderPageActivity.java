package com.beldario.appid1507.map_module.contact_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.beldario.appid1507.R;
import com.beldario.appid1507.images.GalleryFragment;

/**
 * Full-screen pictures of a place to swipe through: urls "d", authors "e", licences "f", starting
 * at "position". Nothing is shown while the urls are missing.
 */
public class SliderPageActivity extends FragmentActivity {

	String[] urls;
	String[] authors;
	String[] licenses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_gallery_activity);
		urls = getIntent().getStringArrayExtra("d");
		authors = getIntent().getStringArrayExtra("e");
		licenses = getIntent().getStringArrayExtra("f");
		ViewPager pager = (ViewPager) findViewById(R.id.map_gallery_activity_pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Bundle arguments = new Bundle();
				arguments.putString("pic_url", urls[position]);
				arguments.putString("pic_author", authors == null ? null : authors[position]);
				arguments.putString("pic_license", licenses == null ? null : licenses[position]);
				GalleryFragment fragment = new GalleryFragment();
				fragment.setArguments(arguments);
				return fragment;
			}

			@Override
			public int getCount() {
				return urls == null ? 0 : urls.length;
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
