/*
 * Picks or draws the marker icon for a map item, given as a map from column names to string
 * values. getMarkerDrawable chooses a style from the kind of activity passed as context.
 * RouteMapActivity gets circles numbered in route order, and the two favourite map activities get
 * circles labelled with the route name. Any other context gets the favourite, recommended or plain
 * pin resources. The labelled styles query RoutePointsTable and RouteTable and fall back to the
 * pins when no matching row exists. getMarkerBitmap turns the chosen drawable into a Bitmap.
 */
package com.beldario.appid1507.map_module.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.RoutePointsTable;
import com.beldario.appid1507.database.RouteTable;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.map_module.FavoriteMapActivity;
import com.beldario.appid1507.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1507.map_module.route.RouteMapActivity;

import java.util.HashMap;

public class MarkerIconHelper {
	Context context;
	final String logTag="MarkerIconHelper";
	ColorsManager colorsManager;
	
	
	public MarkerIconHelper(Context context){
		 this.context=context;
		 colorsManager= new ColorsManager(context);
	 }
	
	
	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered at its intrinsic
	 * size into a new ARGB_8888 bitmap, so that size must be positive.
	 */
	private Bitmap drawableToBitmap (Drawable drawable) {
	    Bitmap bitmap = null;

	    if (drawable instanceof BitmapDrawable) {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	        return bitmapDrawable.getBitmap();
	    }

	    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
        return bitmap;
	}
	
	
	private Drawable loadDrawable(int resId)
	{
		return context.getResources().getDrawable(resId);
	}
	
	
	// Draws a filled circle with the label centred in it; the text offset is always 3dp, pad is not used.
	private Drawable createLabelDrawable(String label,int size,int pad){  
		 String text = label;
		 if(text==null) text="";
		 
		 // The dp size becomes a square bitmap, and the circle fills it. Example: a 72-pixel
		 // square gets a circle centred at (36,36) with radius 36, touching all four edges.
		 int width = (int) Helper.dipToPixels(context, size);
		 int height = (int) Helper.dipToPixels(context, size);
	     float padding = Helper.dipToPixels(context, 3.0f);  
	     
	     Bitmap bitmap = Bitmap.createBitmap(width, height, 
	    		 Bitmap.Config.ARGB_8888); 
	     Canvas canvas = new Canvas(bitmap);  
	     Paint paint = new Paint();  
	     paint.setAntiAlias(true);  
	     paint.setColor(colorsManager.getTitleColor());
	     paint.setStyle(Style.FILL);
	     canvas.drawCircle(width/2f, width/2f, width/2f, paint);
	          
	     paint.setColor(Color.WHITE);
	     paint.setAntiAlias(true);  
	     // The text size of 18 is in raw pixels and is not converted from dp like the circle.
	     paint.setTextSize(18);
	     paint.setTextAlign(Align.CENTER );  
	     
	     // The baseline sits the converted 3dp below the centre, so digits, which rise above the
	     // baseline, end up near the middle.
	     canvas.drawText(text, (width/2f), (height/2f)+(int)padding, paint);
	     
	     return new BitmapDrawable(context.getResources(), bitmap);
	 }
	
   
    /**
     * Favourite wins over recommended, and a missing or non-numeric value counts as 0. Example:
     * favorite "1" with recommended "1" gives the favourite pin, while favorite "yes" fails to
     * parse and is treated as 0.
     */
    private Drawable getMarkerIcon(HashMap<String, String> item) {
   	 	Object favoriteValue = item.get("favorite");
    	Object recommendedValue = item.get("recommended");
   	 	int favorite=0; int recommended = 0;
   	 	try{
   	 		if(favoriteValue!=null)favorite=Integer.parseInt(favoriteValue.toString());
   	 	}catch(Exception e){}
   	 	
   	 	try{
   	 		if(recommendedValue!=null)recommended = Integer.parseInt(recommendedValue.toString());
   	 		}catch(Exception e){}
   	 	Drawable drawable = null;
    	if(favorite==1)
    	{
    		drawable = loadDrawable(R.drawable.ic_map_point_favorite);
    	}else
    	if(recommended==1)
    	{	
    		drawable = loadDrawable(R.drawable.icon_map_recommended);
    	}else
    	{
        	drawable = loadDrawable(R.drawable.ic_map_point);
    	}
    	return drawable;
    }
    
    
    // Labels the marker with the upper-cased name of the route that contains the point.
    private Drawable getFavoriteMarkerIcon(HashMap<String, String> item) {
      	 Object favoriteValue = item.get("favorite");
      	 Object serverId = item.get("server_id");
      	 int favorite=0; 
      	 try{
   	 		if(favoriteValue!=null)favorite=Integer.parseInt(favoriteValue.toString());
   	 	}catch(Exception e){}
      	 
      	 RoutePointsTable  routePointsTable = new RoutePointsTable(context);
   	 	 // The table is created if missing, so the lookup below also works on a database that has
   	 	 // no route points yet.
   	 	 routePointsTable.createTableIfNotExists();
   	 	 
   	 	 Drawable drawable = null;  
      	 if(serverId!=null)
      	 {
      		 // The first route-point row with this server_id gives a map_id, which is then looked
      		 // up as a route id in RouteTable.
      		 SparseArray<HashMap<String, String>> routePoints = routePointsTable.select(new String[]{"map_id"},"server_id=?", new String[]{serverId.toString()});
      		 routePointsTable.closeDatabase();
      		 if(routePoints.size()>0)
      		 {
      			HashMap<String, String> routePoint = routePoints.get(0);
      			
      			RouteTable routeTable = new RouteTable(context);
      			SparseArray<HashMap<String, String>> routes = routeTable.select(new String[]{"name"},"id=?", new String[]{routePoint.get("map_id")});
         		   routeTable.closeDatabase();
      			// The route row and its "name" must exist, because the name is upper-cased
      			// directly.
      			HashMap<String, String> route = routes.get(0);
         		drawable = createLabelDrawable(route.get("name").toUpperCase(),36,26);
      		 }
      	 }
      	 else routePointsTable.closeDatabase();
      	 
      	// The pin fallback applies only when no label was drawn.
      	if(drawable == null)
      	if(favorite==1)
        {
      		drawable = loadDrawable(R.drawable.ic_map_point_favorite);
        }else
        {
        	drawable = loadDrawable(R.drawable.ic_map_point);
        }
      	return drawable;
       }
    

   // Labels the marker with the point's 1-based position in its route.
   private Drawable getRouteOrderIcon(HashMap<String, String> item) {
      	 Object favoriteValue = item.get("favorite");
      	 Object serverId = item.get("server_id");
      	 Object mapId = item.get("map_id");
      	 int favorite=0; 
      	 try{
   	 		if(favoriteValue!=null)favorite=Integer.parseInt(favoriteValue.toString());
   	 	}catch(Exception e){}
      	 
      	 RoutePointsTable  routePointsTable = new RoutePointsTable(context);
   	 	 
   	 	 Drawable drawable = null;  
      	 if(serverId!=null && mapId!=null)
      	 {
      		 // Matching on both server_id and map_id gives the point's order within this
      		 // particular route.
      		 SparseArray<HashMap<String, String>> routePoints = routePointsTable.select(new String[]{"my_order"},"server_id=? AND map_id=?", new String[]{serverId.toString(),mapId.toString()});
      		 
      		 if(routePoints.size()>0)
      		 {	
      			Log.d(logTag, "My order= "+routePoints.get(0).get("my_order"));
      			int order=0;
      			try{
      				order = Integer.parseInt(routePoints.get(0).get("my_order"));
      			}catch(Exception e){}
      			// my_order counts from 0, so 1 is added for display. Example: my_order 0 is
      			// labelled "1", and an unparseable value is also shown as "1".
      			drawable = createLabelDrawable((order+1)+"",26,26);
      		 }
      	 }
      	 routePointsTable.closeDatabase();
      	if(drawable == null)
      	if(favorite==1)
        {
      		drawable = loadDrawable(R.drawable.ic_map_point_favorite);
        }else
        {
        	drawable = loadDrawable(R.drawable.ic_map_point);
        }
      	return drawable;
       }
   

   public Drawable getMarkerDrawable(HashMap<String, String> item) {
	   Drawable drawable = null;
      
      // The checks run in this order, so a context matching more than one type gets the
      // route-order icon.
      if(this.context instanceof RouteMapActivity)
      {
    	  drawable = getRouteOrderIcon(item);
      }else if((this.context instanceof FavoriteRouteMapActivity)||
    		   (this.context instanceof FavoriteMapActivity))
      {
    	  drawable = getFavoriteMarkerIcon(item);
   	  }else
      {  	
    	  drawable = getMarkerIcon(item);
      }  	
      return drawable;
   }
   
   
   public Bitmap getMarkerBitmap(HashMap<String, String> item) {
	   return drawableToBitmap(getMarkerDrawable(item));
   }
 }
