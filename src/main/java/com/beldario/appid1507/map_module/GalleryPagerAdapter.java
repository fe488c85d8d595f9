/*
 * Supplies the gallery's pages: for each picture URL of MapGalleryActivity, a GalleryFragment
 * whose arguments carry the URL and, where given, the author, name and licence at the same index.
 */
package com.beldario.appid1507.map_module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.beldario.appid1507.images.GalleryFragment;

/**
 * One GalleryFragment a picture of MapGalleryActivity.
 */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

	MapGalleryActivity activity;

	public GalleryPagerAdapter(MapGalleryActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle arguments = new Bundle();
		// No bounds check is needed here, because getCount limits position to picUrls.
		arguments.putString("pic_url", activity.picUrls[position]);
		arguments.putString("pic_author", item(activity.picAuthors, position));
		arguments.putString("pic_name", item(activity.picNames, position));
		arguments.putString("pic_license", item(activity.picLicenses, position));
		GalleryFragment fragment = new GalleryFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * The author, name and licence arrays may be null or shorter than the URLs: with 3 URLs and 2
	 * authors, page 2 gets a null author.
	 */
	private static String item(String[] values, int position) {
		return values == null || position >= values.length ? null : values[position];
	}

	@Override
	public int getCount() {
		// A null picUrls gives no pages.
		return activity.picUrls == null ? 0 : activity.picUrls.length;
	}
}
