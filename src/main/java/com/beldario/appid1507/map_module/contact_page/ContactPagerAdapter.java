/*
 * Feeds ContactPageActivity's ViewPager with one ContactPageFragment per entry of the activity's
 * pages array, passing each its index as the "position" argument. It writes state back into the
 * activity: the newest fragment into currentFragment, live fragments into the fragments map, and
 * the last instantiated position into currentPosition. It then triggers fetchMoreInfo for that
 * position.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.beldario.appid1507.R;

 class ContactPagerAdapter extends FragmentStatePagerAdapter {
	final ContactPageActivity activity;
	 public ContactPagerAdapter(ContactPageActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	 public Fragment getItem(int position) {
	       activity.currentFragment = new ContactPageFragment();
	       Bundle args = new Bundle();
	       
	       args.putInt("position", position);
	       activity.currentFragment.setArguments(args);
	       return activity.currentFragment;
	}
	
	// Tracks the live fragments and loads the extra info of the page being shown.
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment)super.instantiateItem(container, position);
		// ViewPager also creates neighbouring pages, so currentPosition and the fetched info
		// follow the last page created, not necessarily the visible one.
		activity.fragments.put(position, fragment);
		activity.currentPosition = position;
		activity.fetchMoreInfo();
		return fragment;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		activity.fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return activity.pages.length;
	}
    
	@Override
	 public CharSequence getPageTitle(int position) { 
		// Titles are 1-based: position 0 is shown as the contact_page_position string followed by
		// " 1".
		return activity.getString(R.string.contact_page_position)+" "+(position+1);
	}
}
