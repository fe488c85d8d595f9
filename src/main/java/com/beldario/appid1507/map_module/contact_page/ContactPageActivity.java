/*
 * Abstract base for a swipeable pager of contact pages, with subclasses supplying the rows through
 * loadItems. onCreate reads the map_id, id and server_id extras and gets a location. It has
 * DistanceCalculator turn the rows into the pages array, then builds a ViewPager with
 * ContactPagerAdapter and jumps to the requested page. The adapter writes pages state back into
 * this class: fragments, currentPosition and currentFragment. fetchMoreInfo then loads the
 * more_info_url of currentPosition, and setPageData forwards a result to that page's fragment when
 * it is alive. onActivityResult either uploads a picked picture or rebuilds pages after the items
 * changed.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.IntentChooser;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.helper.TipLeftRightActivity;
import com.beldario.appid1507.map_module.DistanceCalculator;
import com.beldario.appid1507.map_module.DistanceResult;
import com.beldario.appid1507.map_module.LocationTracker;
import com.beldario.appid1507.map_module.PhotoUploadTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

abstract public class ContactPageActivity extends SubActivity {

	final String logTag = "ContactPageActivity";
	ViewPager viewPager;
	String mapId="";
	String serverId = "";
	String pictureTarget;
	int itemId = 0;
	
	int currentPosition = 0;
	public ContactPageFragment currentFragment;
	public Object pendingData;
	
	 /**
	  * Pages ordered as DistanceCalculator returns them. The adapter's page count and every
	  * position lookup index into this array.
	  */
	 DistanceResult[] pages;
	 int dbVersion = 0;
	 int databaseType = 0;
	 int markersCount = 0;
	 
	 WeakReference<LocationTracker> locationTracker;
	 Location location = null;
	 
	 /**
	  * Live fragments keyed by pager position, filled and emptied by ContactPagerAdapter's
	  * instantiateItem and destroyItem.
	  */
	 SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	 
	 
	 /**
	  * Called from onCreate and refreshMarkers. onCreate sets mapId, itemId and serverId before
	  * the first call, so implementations can filter on them. The result may be null, which
	  * onCreate tests for.
	  */
	 protected abstract SparseArray<HashMap<String,String>> loadItems();
	 
	 /**
	  * Scans the pages in order and returns the first whose "id" parses to the given value. If
	  * none matches it returns 0, so an unknown id opens the first page. Every page must have a
	  * numeric "id" or the parse throws.
	  */
	 private int getPositionById(int id)
	 {
		 int position = 0;
		 for(int i=0;i<pages.length;i++)
		 {
			 HashMap<String,String> data = pages[i].data;
			 int pageId = Integer.valueOf(data.get("id"));
			 if(pageId == id)
			 {	
				 position = i;
				 break;
			 }
		 }
		 return position;
	 }
	 
	 /**
	  * Same scan as getPositionById but with the "server_id" string, skipping pages that lack one.
	  * If none matches it falls back to position 0.
	  */
	 private int getPositionByServerId(String server_id)
	 {
		 int position = 0;
		 for(int i=0;i<pages.length;i++)
		 {
			 HashMap<String,String> data = pages[i].data;
			 String pageServerId = data.get("server_id");
			 if(pageServerId!=null && pageServerId.equals(server_id))
			 {	
				 position = i;
				 break;
			 }
		 }
		 return position;
	 }
	 
	 /**
	  * Returns null for a position that is not instantiated right now, because destroyItem removes
	  * its entry.
	  */
	 public Fragment getFragment(int position)
	 {
		 return fragments.get(position);
	 }
	 
	 
	 private void showContactTip(){
			int tipShown = new MyPreferencesManager(this).loadIntPreferences("tip_contact_page");
			
			// The tip activity is started only while the stored "tip_contact_page" value is 0. Key
			// 0 is passed as "tip_key".
			if(tipShown==0)
			{	
				Intent intent = new Intent(this, TipLeftRightActivity.class);
				intent.putExtra("tip_key", 0);
				startActivity(intent);
			}
			
		}
	 
	 
	 /**
	  * Resolves a picked image's file path from the MediaStore DATA column of the first row. If
	  * the query gives no cursor it falls back to the URI's own path, and a null URI returns null.
	  */
	 public String getPathFromUri(Uri uri) {

		    String realPath = null;
		    if (uri != null) {
		        String selectedImagePath;
		        String[] projection = { MediaStore.Images.Media.DATA };

		        // managedQuery leaves the cursor to the activity's lifecycle, so it is not closed
		        // here.
		        Cursor cursor = managedQuery(uri, projection, null, null, null);

		        if( cursor != null ){
		            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            cursor.moveToFirst();

		            selectedImagePath = cursor.getString(column_index);
		        }else{
		            selectedImagePath = uri.getPath();
		        }

		       realPath = selectedImagePath;
		    }

		    return realPath;
		}

	public void setPageData(Object data, int position)
	{	
		// The data is kept in pendingData even when no fragment is alive. It is forwarded at once
		// only if the fragment at that position exists.
		pendingData = data;
		ContactPageFragment fragment = (ContactPageFragment)getFragment(position);
		if(pendingData!=null && fragment!=null)
		fragment.onPicsDownloaded(pendingData);
	}
	 
	/**
	 * Reloads the pages after a point's rating changed.
	 */
	public void refreshMarkers() {
		// Recomputes distances from the location taken in onCreate, not a fresh fix. markersCount
		// is kept equal to the new page count.
		pages = new DistanceCalculator(myPreferencesManager).calculateDistances(location, loadItems());
		markersCount = pages.length;
	}

	/**
	 * A new photo was sent: the current page's pictures are loaded again.
	 */
	public void onPhotoUploadFinished() {
		fetchMoreInfo();
	}

    public void showTitle(String title)
	 {
		 ActionBar actionBar = getSupportActionBar();
			 
		    if (actionBar != null) {
		        actionBar.setTitle(title);
		       }
	 }
    
	 
    public void fetchMoreInfo()
	 {
		 // Uses currentPosition, which follows the page the adapter instantiated most recently.
		 // That position also goes to MyTaskGet along with the log tag.
		 String url  = pages[currentPosition].data.get("more_info_url");
		 MyTaskGet loader = new MyTaskGet(this, logTag, currentPosition, null);
			
			// A missing or empty more_info_url sends no request.
			if(url!=null && (! url.equals("")))
		     {
				loader.execute(url);
		     }
	 }

	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag, "requestCode= "+requestCode);
		// 799: a picture was picked and is uploaded for the current item
		if (requestCode == 799) {
			Log.d(logTag, "resultCode= "+resultCode); 
            if (resultCode == RESULT_OK) {
            	Log.d(logTag, "data= "+data);
        		String imagePath = getPathFromUri(data.getData());
        		// The upload runs only when pictureTarget was set beforehand. Otherwise the picked
        		// image is ignored.
        		if(pictureTarget != null){
        		  PhotoUploadTask uploadTask = new PhotoUploadTask(
        				  	this,
        					pictureTarget,
        					imagePath,
        					"picture");
        		  uploadTask.execute(new String[] {"http://api.example/map/api/saveDataFromApp"});
        		}
            }
     }
		
		// 5644: the items changed, so the pages are reloaded and the shown page's title renewed
		if (requestCode == 5644) {

            if (resultCode == RESULT_OK) {
    		   Log.d(logTag, "RESULT_OK"); 
    			refreshMarkers();
    			// The shown page comes from the pager's current item rather than currentPosition.
    			// ViewPager also instantiates neighbouring pages, which moves currentPosition off
    			// the visible one.
    			ContactPageFragment shown = (ContactPageFragment) getFragment(viewPager.getCurrentItem());
    			if (shown != null) shown.showTitle();
            }
            
     }
		
	}

	@Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		    View contact = inflater.inflate(R.layout.contact_page, null, false);
		    // The page layout is inserted as child 0 of mDrawer, which SubActivity provides.
		    mDrawer.addView(contact, 0);
	        
	        mapId = this.getIntent().getStringExtra("map_id");
	        // itemId defaults to 0 when no "id" extra is given. The value -1 is what selects the
	        // server-id lookup below.
	        itemId = this.getIntent().getIntExtra("id", 0);
	        serverId = this.getIntent().getStringExtra("server_id");

	        // The tracker is reachable only through a weak reference. This is why onStop checks
	        // get() for null before stopping it.
	        locationTracker = new WeakReference<LocationTracker>(new LocationTracker(this, logTag));
			location = locationTracker.get().getLocation();    		
	        
			SparseArray<HashMap<String, String>> data = loadItems();
			
			// The swipe tip appears only when there are at least two items, since a single page
			// has nothing to swipe to.
			if(data!=null && data.size()>1)
			{	
				showContactTip();
			}
			
			DistanceCalculator distanceCalculator = new DistanceCalculator(myPreferencesManager);
			pages = distanceCalculator.calculateDistances(location, data);
			markersCount = pages.length;
            
			
			// The pager is set up only when at least one row came back. Otherwise viewPager stays
			// null.
			if(data!=null && data.size()>0)
			{	
				
				viewPager = (ViewPager)this.findViewById(R.id.contact_page_pager);
	            
				ContactPagerAdapter adapter = new ContactPagerAdapter(this, this.getSupportFragmentManager());
	            viewPager.setAdapter(adapter);
	            
	            // The value -1 selects a lookup by server_id. Any other id, including the default
	            // 0, is matched against the pages' numeric "id".
	            if(this.itemId!=-1)
	            currentPosition = getPositionById(this.itemId);
	            else
	            currentPosition = getPositionByServerId(this.serverId);
	            
	            Log.d(logTag, "currentPosition= "+currentPosition);
	            viewPager.setCurrentItem(currentPosition);
	            
	            ColorsManager colorsManager = new ColorsManager(this);
	            
	            PagerTabStrip pagerTabStrip = (PagerTabStrip) viewPager.findViewById(R.id.contact_page_strip);
	            pagerTabStrip.setDrawFullUnderline(true);
	            pagerTabStrip.setTabIndicatorColor(colorsManager.getTitleColor());
	            pagerTabStrip.setBackgroundColor(Color.WHITE);
	            // Titles of the pages beside the current one are drawn at half opacity.
	            pagerTabStrip.setNonPrimaryAlpha((float) 0.5);
	            pagerTabStrip.setTextColor(colorsManager.getTitleColor());
	            pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	            
			}
	        

	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         return super.onCreateOptionsMenu(menu);
      }
    
     @Override
   	 public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean handled = true;
  
        switch (item.getItemId()) {
     	case R.id.favorite:
  	      // Opens the favourites screen through IntentChooser and reports the item as handled.
  	      new IntentChooser(this, "favorites","","");
  	       handled = true;
  	       break;
 	   default: handled =  super.onOptionsItemSelected(item);
        }
    	
    	return handled;
      }


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
    
    @Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "onResume");
	}
	
    
	@Override
	public void onStop() {
		super.onStop();
		// Location updates stop whenever the activity leaves the screen. The null check is needed
		// because the weak reference may already be cleared.
		if(locationTracker.get()!=null)
		locationTracker.get().stop();
		
	}
	
}
