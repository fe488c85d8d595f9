/*
 * Keeps a place's favorite status in two tables and keeps the stars, labels, counters and map
 * markers on screen in step with it. UserTable holds a copy of each favorite place with a favorite
 * column, and MarkersTable holds a matching favorite flag by server_id; each insert, update or
 * delete writes to both. The click binders read the current state from getFavoriteState, act on
 * it, and then call updateFavoriteViews; the map-list path also calls refreshFavoriteView for the
 * counter circles. Analytics events are sent only when the context is a SubActivity.
 */
package com.beldario.appid1507.map_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.DbManager;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.database.UserTable;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.helper.SubActivity;

import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

public class FavoriteHelper {
    
    final String tag = "FavoriteHelper";
    Context context;
    /**
     * Stays null when the context is not a SubActivity, which turns off every analytics call
     * below.
     */
    SubActivity activity = null;
    public FavoriteHelper(Context ctx){
        context = ctx;
        if(context instanceof SubActivity) // if favorites helper is used with SubActivity
            activity = (SubActivity) context;
    }
    
    /**
     * counting favorites with animation
     */
    final void refreshFavoriteView(final CircleView circle, final CircleSmallView smallCircle, boolean fromList){        
        // Nothing happens without a counter circle. From the map, with a count of 1 and the small
        // circle GONE, the small circle slides in. At a count of 0 it slides out. A count of 2 or
        // more leaves it alone.
        if(circle != null){
            int count = countFavorites();
            circle.setCircleTextWithAnimate(count+"");
            if(count == 1 && !fromList){ // if one favorite than should show button where you can find the only favorite
                if(smallCircle != null && smallCircle.getVisibility() == View.GONE)
                    smallCircle.showCircle();
            }
            else if(count==0){ // if there are no favorites than hide the button
                if(smallCircle != null){
                    // The counter is brought to the front of its parent before the small circle
                    // slides away.
                    circle.bringToFront();
                    smallCircle.hideCircle();
                }
            }
        }
    }
    
    /**
     * set flag <b>favorite</b> into MarkersTable
     * @param flag
     */
    private void setFavoriteFlag(String server_id, int flag){
        ContentValues cv = new ContentValues();
        cv.put("favorite", flag);
        // The database file name comes from Settings. The flag is written to every MarkersTable
        // row with this server_id, and the table is closed right after.
        MarkersTable markersDb = new MarkersTable(context, new Settings().getDbFileName(context));
        markersDb.update(cv, "server_id=?", new String[]{server_id});
        markersDb.closeDatabase();
    }
    
    /**
     * delete a favorites from db
     * @param marker data
     */
    private void deleteFavorite(HashMap<String, String> data) {
        // delete selected marker from favorites database
        String server_id = data.get("server_id");

        // The UserTable row is deleted first and then the MarkersTable flag is cleared, so both
        // tables agree that the place is no longer a favorite.
        DbManager db = new UserTable(context);
        db.delete("server_id=?", new String[] { server_id });
        db.closeDatabase();
        
        setFavoriteFlag(server_id, 0);
    }
    
    /**
     * Shows delete favorite dialog
     * @param data
     */
    private void confirmDelete(final HashMap<String, String> data, final View view, final CircleView circle, final CircleSmallView smallCircle, final boolean fromList){
        // Deletion and the view refresh run only on OK; Cancel dismisses the dialog with no
        // change. updateFavoriteViews gets null map arguments here, so no map fragment reloads its
        // markers on this path.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(context.getString(R.string.default_are_you_sure));
        alert.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFavorite(data);
                String server_id = data.get("server_id");
                updateFavoriteViews(server_id, view, null, null);
                refreshFavoriteView(circle, smallCircle, fromList);
            }
        });
        alert.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }
    
    /**
     * insert marker to favorites
     * @param data
     */
    final void insertFavorite(HashMap<String, String> data){
        String server_id = data.get("server_id");
        
        // Every key of data becomes a column value. favorite is set to 1 and nine detail fields
        // are dropped before the insert, so the stored copy lacks those fields.
        ContentValues cv = DbManager.contentValues(data);
        
        // add favourite flag
        cv.put("favorite", 1);
        
        // remove extra columns
        cv.remove("tel_ext");
        cv.remove("website");
        cv.remove("email");
        cv.remove("opening_hours");
        cv.remove("descriptionUrl");
        cv.remove("descriptionAuthor");
        cv.remove("ratingPlus");
        cv.remove("ratingMinus");
        cv.remove("description");
        
        // do insert
        DbManager db = new UserTable(context);
        // server_id was read from data before the insert so that the MarkersTable flag can be set
        // to 1 afterwards.
        db.insert(cv);
        db.closeDatabase();
        
        setFavoriteFlag(server_id, 1);
    }
    
    /**
     * update marker in favorites
     * @param data
     */
    final void updateFavorite(HashMap<String, String> data){
        String server_id = data.get("server_id");
        
        // prepare data to insert in the db
        ContentValues cv = new ContentValues();
        // Only favorite is written to the existing UserTable row. The ContentValues starts empty,
        // so none of the place's other fields in data are copied.
        cv.put("favorite", 1);
        cv.remove("tel_ext");
        cv.remove("website");
        cv.remove("email");
        cv.remove("opening_hours");
        cv.remove("descriptionUrl");
        cv.remove("descriptionAuthor");
        cv.remove("ratingPlus");
        cv.remove("ratingMinus");
        
        // do update
        DbManager db = new UserTable(context);
        db.update(cv, "server_id=?", new String[]{server_id});
        db.closeDatabase();
        
        // As with insert, the MarkersTable flag is set to 1 so that both tables agree.
        setFavoriteFlag(server_id, 1);
    }
    
    /**
     * We need to know  how much favorites we have in db
     * @return
     */
    protected int countFavorites(){
        int count = 0;
        UserTable db = new UserTable(context);
        // Creating the table first lets the count run even when UserTable is missing, and it then
        // gives 0.
        db.createTableIfNotExists();
        // Only the id column is fetched, because just the number of rows with favorite "1" is
        // needed.
        SparseArray<HashMap<String, String>> favs = db.select(new String[]{"id"}, "favorite=?", new String[]{"1"});
        count = favs.size();
        db.closeDatabase();
        return count;
    }
    
    /**
     * Find out if a marker is into favorites or not
     * @param server_id
     * @return 0 - delete, 1 - update, 2 - insert
     */
    public int getFavoriteState(String server_id){
        // Return values: 0 means the row has favorite "1", 1 means a row with another value, and 2
        // means no row. When UserTable does not exist, it is created and the result stays 2.
        int state = 2;
        UserTable db = new UserTable(context);
        if(db.isTableExists()){
            String[] cols = {"favorite"};
            String whereArgs[] = {server_id};
            Log.d(tag, "server_id= "+server_id);
            SparseArray<HashMap<String, String>> favs = db.select(cols, "server_id=?", whereArgs);
            db.closeDatabase();
            if(favs.size() > 0){
                String favData = favs.get(0).get("favorite");
                if(favData.equals("1"))
                    state = 0;
                else state = 1;
            }
            else state = 2;
        }
        db.closeDatabase();
        return state;
    }
    
    /**
     * Binds the contact-page favorite control. The state is read again on every click, so the same
     * view moves between insert, update and delete as the database changes. The map arguments are
     * passed on to updateFavoriteViews so that the matching map fragment reloads its markers.
     */
    public void bindContactFavoriteClick(final View favoriteView, final HashMap<String, String> info, final View view, final GoogleMap map){
        final String server_id = info.get("server_id");
        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity!=null){
                    activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "loads", null).build());
                }
                int favoriteState = getFavoriteState(server_id);
                if(favoriteState==0){ // animate delete star
                    if(activity!=null){
                        activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "delete press", null).build());
                    }
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setMessage(context.getString(R.string.default_are_you_sure));
                    alert.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteFavorite(info);
                            updateFavoriteViews(server_id, favoriteView, view, map);
                            // After a delete, a BaseMapActivity host that has a mapViewController
                            // also gets that controller refreshed, on top of the marker reload.
                            if(context instanceof BaseMapActivity){
                                BaseMapActivity mapActivity = (BaseMapActivity)context;
                                if(mapActivity.mapViewController != null){
                                    mapActivity.mapViewController.refresh();
                                }
                            }
                        }
                    });
                    alert.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                }
                else if(favoriteState == 2){ // insert
                    if(activity!=null){
                        activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "insert press", null).build());
                    }
                    // State 2 means there is no UserTable row, so a full copy is inserted; the
                    // view is then redrawn and shows state 0.
                    insertFavorite(info);
                    updateFavoriteViews(server_id, favoriteView, view, map);
                }
                else{ // update
                    if(activity!=null){
                        activity.easyTracker.send(MapBuilder.createEvent("favorites", "contact page", "update press", null).build());
                    }
                    // State 1 means a row exists whose favorite is not "1", so only its flag is
                    // set back to 1.
                    updateFavorite(info);
                    updateFavoriteViews(server_id, favoriteView, view, map);
                }
            }
        });
    }
    
    /**
     * Binds the map-list star. It makes the same three-way choice as bindContactFavoriteClick, but
     * a delete goes through confirmDelete, and every change also refreshes the counter circles.
     * fromList is passed on, so a click from the list never slides the small circle in.
     */
    public void bindMapFavoriteClick(final ImageView icon, 
                                    final HashMap<String, String> data,
                                    final CircleView circle,
                                    final CircleSmallView smallCircle,
                                    final boolean fromList){
        final String server_id = data.get("server_id");
        icon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(activity!=null){
                    activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "loads", null).build());
                }
                int state = getFavoriteState(server_id);
                if(state == 0){ // when delete are pressed                   
                    if(activity!=null){
                        activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "delete press", null).build());
                    }
                    confirmDelete(data, icon, circle, smallCircle, fromList);
                }
                else if(state == 2){ // insert
                    if(activity!=null){
                        activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "insert press", null).build());
                    }
                    // For example, with no favorites stored, inserting makes countFavorites return
                    // 1, the star turns filled, and outside the list the small circle appears.
                    insertFavorite(data);
                    updateFavoriteViews(server_id, icon, null, null);
                    refreshFavoriteView(circle, smallCircle, fromList);
                }
                else{ // update
                    if(activity!=null){
                        activity.easyTracker.send(MapBuilder.createEvent("favorites", "map list", "update press", null).build());
                    }
                    updateFavorite(data);
                    updateFavoriteViews(server_id, icon, null, null);
                    refreshFavoriteView(circle, smallCircle, fromList);
                }
            }
        });
    }
    
    /**
     * Refresh favorite view. It could be star in the contact page or
     * star in the map list. There are also map views are updated
     * @param server_id
     * @param v - favorite view
     * @param view - map view
     * @param map
     */
    public void updateFavoriteViews(String server_id, View v, View view, GoogleMap map){
        // update map view
        if(view instanceof MapView){ // offline map
            ((BaseMapActivity)context).offlineMapFragment.clearMarkers();
            ((BaseMapActivity)context).offlineMapFragment.loadMarkers();
            ((BaseMapActivity)context).offlineMapFragment.refreshMap();
        }
        else if(map != null){ // googleMap
            // This branch runs only when view is not a mapsforge MapView and map is set. Both
            // branches cast context to BaseMapActivity and clear, reload and redraw that
            // fragment's markers.
            Log.d(tag, "googleMap!=null");
            ((BaseMapActivity)context).onlineMapFragment.clearMarkers();
            ((BaseMapActivity)context).onlineMapFragment.loadMarkers();
            ((BaseMapActivity)context).onlineMapFragment.refreshMap();
        }

        // Read after the database change, so the view shows the stored result rather than the
        // state before the click.
        int state = getFavoriteState(server_id);
        
        // update a favorite view if it is ImageView or TextView
        ImageView icon = null;
        // v may be an ImageView star or a TextView label; for any other type, only the map refresh
        // above takes effect.
        if(v instanceof ImageView){
            icon = (ImageView) v;
        }
        
        TextView label = null;
        if(v instanceof TextView){
            label = (TextView) v;
        }
        // State 0 shows the filled star or the in-favorite text. States 1 and 2 both show the
        // outline star or the add-to-favorite text.
        if(state == 0){ // delete button shown
            if(label != null){
                String inFavorite = context.getResources().getString(R.string.contact_page_in_favorite);
                label.setText(inFavorite);
            }
            else if(icon != null){
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_grey600_24dp));
            }
        }
        else{ // insert button shown
            if(label!=null){
                String toFavorite = context.getResources().getString(R.string.contact_page_to_favorite_button);
                label.setText(toFavorite);
            }
            else if(icon != null){
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_outline_grey600_24dp));
            }
        }
    }
}
