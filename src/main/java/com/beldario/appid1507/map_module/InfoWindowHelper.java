/*
 * Drives a bottom-anchored info panel on the map screens and fills it for whichever kind of map
 * activity owns it. The constructor inflates one of three layouts and attaches it hidden. Then
 * showFavoriteInfo, showMapListInfo and showRouteDayInfo each store the tapped point in pointData,
 * make the panel visible and bind its views and click listeners. Most listeners read the shared
 * pointData, routeIds and dayPoints at click time, so a later show call changes what an earlier
 * binding acts on. Route-day reordering and removal write my_order values through
 * RoutePointsTable, then refresh both map fragments and the activity's route list.
 */
package com.beldario.appid1507.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.RoutePointsTable;
import com.beldario.appid1507.database.RouteTable;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.MyPreferencesManager;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.map_module.easymap.EasyMapActivity;
import com.beldario.appid1507.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1507.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1507.map_module.route.RouteMapActivity;
import com.beldario.appid1507.map_module.contact_page.RouteContactActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

public class InfoWindowHelper {

    final String logTag = "InfoWindowHelper";
    public View infoWindowView;
    EasyTracker tracker;
    BaseMapActivity activity;
    LocationTracker locationTracker;
    /**
     * The point the panel currently shows, replaced by every show call; click listeners read it
     * when clicked, so they act on the latest point shown, not necessarily the one shown when they
     * were bound.
     */
    HashMap<String, String> pointData;
    /**
     * Points of the route day being edited, keyed by their place in the day; set by
     * showRouteDayInfo and swapped for the activity's reloaded items after a removal.
     */
    private SparseArray<HashMap<String, String>> dayPoints;
    /**
     * Point ids in their current day order; the index of each id becomes its my_order when
     * saveOrder runs, and the move and remove listeners rearrange this array in place.
     */
    String[] routeIds;
    /**
     * Last known position, zero until a location fix is read; routeFromMyLocation keeps the
     * previous value when the tracker has no fix, and treats a zero in either coordinate as no
     * position.
     */
    double myLatitude  = 0;
    double myLongitude = 0;

    /**
     * Inflates the route-day layout for RouteMapActivity, the favorite layout for the favorite and
     * attractions route maps, and the plain layout for any other activity; the show methods later
     * find their views by id in whichever layout was inflated here.
     */
    public InfoWindowHelper(BaseMapActivity activity, RelativeLayout rootView, LocationTracker locationTracker){

        this.activity = activity;
        this.locationTracker = locationTracker;
        LayoutInflater inflater = (LayoutInflater) (this.activity).getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        if (activity instanceof RouteMapActivity){
            infoWindowView = inflater.inflate(R.layout.route_day_item_infowindow, null);
        }
        else if (activity instanceof FavoriteRouteMapActivity || activity instanceof AttractionsRouteMapActivity){
            infoWindowView = inflater.inflate(R.layout.favorite_route_infowindow, null);
        }
        else {
            infoWindowView = inflater.inflate(R.layout.infowindow, null);
        }

        tracker = EasyTracker.getInstance(this.activity);

        // Spans the full width of the root layout and pins the panel to its bottom edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // On the easy map, with ads enabled and a banner number saved, a 50 dip bottom margin
        // lifts the panel; an empty banner number leaves no margin.
        if (activity instanceof EasyMapActivity) {
            String bannerNumber = activity.myPreferencesManager.loadStringPreferences("admob_number_banner");
            if (activity.shouldShowAds() && !bannerNumber.equals(""))
                params.setMargins(0, 0, 0, (int) new Helper(activity).dipToPixel(50));
        }

        // Added to the root layout once; show and hide only toggle visibility, so each show call
        // reuses this view and rebinds its listeners.
        rootView.addView(infoWindowView, params);

        // Starts hidden until a show call makes it visible.
        infoWindowView.setVisibility(View.GONE);

    }

    /**
     * Rebuilds routeIds from dayPoints. SparseArray.get(i) looks up by key, not by position, so
     * the keys are expected to run from 0 to size-1 and routeIds[i] holds the id stored under key
     * i. Example: keys 0, 1, 2 holding ids 7, 3, 9 give routeIds {7, 3, 9}.
     */
    final void syncRouteIds() {

        routeIds = new String[dayPoints.size()];

        for (int i = 0; i < dayPoints.size(); i++) {

            HashMap<String, String> data = dayPoints.get(i);

            Log.d(logTag, "stack= " + data.get("id"));
            Log.d(logTag, "my_order= " + data.get("my_order"));

            routeIds[i] = data.get("id");
        }

    }

    /**
     * GONE hides the panel and frees its space in the root layout.
     */
    public void hide(){

        Log.d(logTag, "Info window status = " + infoWindowView);

        if (infoWindowView != null){

            infoWindowView.setVisibility(View.GONE);
        }

    }

    public void show(){

        if (infoWindowView != null){

            infoWindowView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Add button of the favorite panel. It asks the activity to save its map trigger, then checks
     * whether any route point already has this server_id. If none does, it hands the point back to
     * the calling activity as float latitude and longitude plus search_server_id with RESULT_OK
     * and closes this screen; if one does, it only shows a notice.
     */
    class FavoriteAddListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            activity.saveMapTriggerForRoute();

            RoutePointsTable routePointsTable = new RoutePointsTable(activity);
            SparseArray<HashMap<String, String>> routesList = routePointsTable.select(new String[]{"id"}, "server_id=?", new String[]{pointData.get("server_id")});
            routePointsTable.closeDatabase();

            if (routesList.size() == 0){
                Intent resultIntent = new Intent();
                resultIntent.putExtra("latitude", Float.valueOf(pointData.get("latitude")));
                resultIntent.putExtra("longitude", Float.valueOf(pointData.get("longitude")));
                resultIntent.putExtra("search_server_id", pointData.get("server_id"));
                // The result is set before finish so the calling activity receives the point when
                // this one closes.
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage( activity.getString(R.string.point_already_added_to_route) );
                builder.setPositiveButton(activity.getString(R.string.default_ok), new FavoriteAddDialogListener());
                builder.show();
            }

        }

        /**
         * The OK button needs no action of its own, because an AlertDialog closes itself when one
         * of its buttons is pressed.
         */
        class FavoriteAddDialogListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        }

    }

    /**
     * Closes the screen without setting a result.
     */
    class FavoriteCancelListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            activity.finish();

        }

    }

    /**
     * Reloads the activity's map items first so the fragments redraw from current data. The
     * offline fragment is refreshed only when mapView is a mapsforge MapView, and the online one
     * only when a GoogleMap is passed and its fragment exists.
     */
    private void refreshMap(View mapView, GoogleMap onlineMapView){

        activity.getMapItems();

        if (mapView != null){
            if (mapView instanceof MapView && activity.offlineMapFragment != null){
                activity.offlineMapFragment.refreshRoutePoints();
            }
        }

        if (onlineMapView != null && activity.onlineMapFragment != null){
            activity.onlineMapFragment.refreshRoutePoints();
        }

    }

    /**
     * Removes the route point row with this id; updating routeIds is left to the caller.
     */
    void deleteFromRoute(String id){

        RoutePointsTable helper = new RoutePointsTable(activity);
        helper.delete( "id=?", new String[]{ id } );
        helper.closeDatabase();

    }

    /**
     * Writes each id's array index as its my_order, one update per id, then refreshes the maps.
     * Example: routeIds {7, 3, 9} stores my_order 0 for 7, 1 for 3 and 2 for 9. Rows whose ids are
     * not in the array keep their old my_order.
     */
    void saveOrder(View mapView, GoogleMap onlineMapView){

        RoutePointsTable helper = new RoutePointsTable(activity);

        for (int i = 0; i < routeIds.length; i++){

            ContentValues cv = new ContentValues();
            cv.put( "my_order", i );

            Log.d(logTag, "new stack= " + routeIds[i]);

            helper.update( cv, "id=?", new String[]{ routeIds[i] } );
        }

        helper.closeDatabase();

        refreshMap(mapView, onlineMapView);

    }

    /**
     * Moves the point at position one step earlier. The position is fixed when showRouteDayInfo
     * binds the listener, and the cast below expects the activity to be a RouteMapActivity.
     */
    class MoveUpClickListener implements View.OnClickListener{

        private final View mapView;
        private final int position;
        private final GoogleMap onlineMapView;

        MoveUpClickListener(int position, View mapView, GoogleMap onlineMapView){

            this.position = position;
            this.mapView = mapView;
            this.onlineMapView = onlineMapView;

        }

        @Override
        public void onClick(View v) {

            // At position 0 the click does nothing. Example: routeIds {7, 3, 9} with position 2
            // becomes {7, 9, 3}, so 9 is saved with my_order 1 and 3 with my_order 2.
            if (position > 0) {
                String tmpRouteId = routeIds[position - 1];
                routeIds[position - 1] = routeIds[position];
                routeIds[position] = tmpRouteId;

                saveOrder(mapView, onlineMapView);

                ((RouteMapActivity) activity).refreshRouteList();
            }

        }

    }

    /**
     * Moves the point at position one step later, mirroring the move-up listener, with the same
     * fixed position and RouteMapActivity cast.
     */
    class MoveDownClickListener implements View.OnClickListener{

        private final View mapView;
        private final int position;
        private final GoogleMap onlineMapView;

        MoveDownClickListener(int position, View mapView, GoogleMap onlineMapView){

            this.position = position;
            this.mapView = mapView;
            this.onlineMapView = onlineMapView;

        }

        @Override
        public void onClick(View v) {

            // The last point cannot move down. Example: {7, 3, 9} with position 0 becomes {3, 7,
            // 9}.
            if (position + 1 < routeIds.length){
                String tmpRouteId = routeIds[position + 1];
                routeIds[position + 1] = routeIds[position];
                routeIds[position] = tmpRouteId;

                saveOrder(mapView, onlineMapView);

                ((RouteMapActivity) activity).refreshRouteList();
            }

        }

    }

    /**
     * Tapping the point row: on the favorite route map it returns the point to the caller just as
     * the add button does; on any other map it logs an analytics event and opens the point's
     * contact page.
     */
    class DetailsClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            if (activity instanceof FavoriteRouteMapActivity) {

                Intent resultIntent = new Intent();
                // Float.valueOf throws if latitude or longitude is missing or not a number.
                resultIntent.putExtra("latitude", Float.valueOf(pointData.get("latitude")));
                resultIntent.putExtra("longitude", Float.valueOf(pointData.get("longitude")));
                resultIntent.putExtra("search_server_id", pointData.get("server_id"));
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();

            } else {

                tracker.send(
                        MapBuilder.createEvent("map", "info window", "open details press", null).build()
                );

                activity.openContactPage(pointData);

            }

        }

    }

    /**
     * Fills the favorite panel for one point. The add button keeps the title color and the default
     * add text, unless the point already belongs to a route; then it turns light grey and shows
     * that route's name.
     */
    public void showFavoriteInfo(HashMap<String, String> pointData){

        this.pointData = pointData;

        show();

        int titleColor = new ColorsManager(activity).getTitleColor();

        tracker.send(
                MapBuilder.createEvent("map", "info window", "loads", null).build()
        );

        ImageView infoWindowImage = (ImageView) infoWindowView.findViewById(R.id.favorite_route_infowindow_icon);
        TextView infoWindowTitle = (TextView) infoWindowView.findViewById(R.id.favorite_route_infowindow_title);
        TextView infoWindowAddress = (TextView) infoWindowView.findViewById(R.id.favorite_route_infowindow_address);
        TextView infoWindowRouteInfo = (TextView) infoWindowView.findViewById(R.id.favorite_route_infowindow_routeinfo);

        Button addButton = (Button) infoWindowView.findViewById(R.id.favorite_route_infowindow_add);
        addButton.setBackgroundColor(titleColor);

        RoutePointsTable routePointsTable = new RoutePointsTable(activity);
        // Only the first matching route point is used, and its map_id identifies the route.
        SparseArray<HashMap<String, String>> routesList = routePointsTable.select(new String[]{"map_id"}, "server_id=?", new String[]{ this.pointData.get("server_id") });
        routePointsTable.closeDatabase();

        RouteTable routesTable = new RouteTable(activity);

        if (routesList.size() > 0){
            // With a RouteTable version above 1, the route name lookup is also filtered by this
            // app's id.
            if (routesTable.getVersion() > 1){
                routesList = routesTable.select( new String[]{ "name" }, "id=? AND app_id=?", new String[]{ routesList.get(0).get("map_id"), new Settings().getAppId(activity) } );
            }
            else {
                routesList = routesTable.select(new String[]{"name"}, "id=?", new String[]{routesList.get(0).get("map_id")});
            }

            Log.d(logTag, "routesList= " + routesList);

            routesTable.closeDatabase();

            // If no route row matches, the route info line and the add button keep whatever text
            // they had before this call.
            if (routesList.size() > 0){
                infoWindowRouteInfo.setText(routesList.get(0).get("name"));

                addButton.setBackgroundColor(Color.LTGRAY);
                addButton.setText(routesList.get(0).get("name"));
            }
        }
        else {
            // Each branch closes the route table itself.
            routesTable.closeDatabase();
            infoWindowRouteInfo.setText("");
            addButton.setText( activity.getString(R.string.default_add) );
        }

        // Bound in both cases; for a point already in a route, the listener shows the
        // already-added notice instead of returning the point.
        addButton.setOnClickListener(new FavoriteAddListener());

        Button cancelButton = (Button) infoWindowView.findViewById(R.id.favorite_route_infowindow_cancel);
        cancelButton.setBackgroundColor(titleColor);

        cancelButton.setOnClickListener(new FavoriteCancelListener());

        String imagePath = this.pointData.get("icon_url");

        // A missing or empty icon_url loads the bundled no-image drawable instead.
        if (imagePath == null || imagePath.equals(""))
            Picasso.with(activity).load(R.drawable.ic_noimage_small).into(infoWindowImage);
        else
            Picasso.with(activity).load( this.pointData.get("icon_url") ).into(infoWindowImage);

        Object pointName = this.pointData.get("name");

        if (pointName != null)
            infoWindowTitle.setText( pointName.toString() );

        // Shows the raw coordinate strings joined by a comma, e.g. "55.75, 37.61".
        infoWindowAddress.setText( this.pointData.get("latitude") + ", " + this.pointData.get("longitude") );

    }

    /**
     * Routing button. It looks on external storage for a folder named after offline_map_name. With
     * no such folder it routes by car at once; otherwise it offers foot or car in a single-choice
     * dialog with nothing preselected.
     */
    class RoutingClickListener implements View.OnClickListener {

        final MyPreferencesManager preferencesManager;
        /**
         * Kept so the choice listener can dismiss the dialog once an item is picked.
         */
        AlertDialog choiceDialog;

        RoutingClickListener(MyPreferencesManager preferencesManager){

            this.preferencesManager = preferencesManager;

        }

        @Override
        public void onClick(View v) {

            tracker.send(
                    MapBuilder.createEvent("map", "info window", "routing press", null).build()
            );

            // replaceAll takes a regex. With a stored name of "city.zip", the folder checked is
            // mobotex/city-gh/city-gh/.
            String unzippedName = preferencesManager.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
            File tmpFile = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + unzippedName + "-gh/" + unzippedName + "-gh/");

            if (!tmpFile.exists()) routeFromMyLocation(preferencesManager, "car");
            else {

                AlertDialog.Builder choiceDialogBuilder = new AlertDialog.Builder(activity);
                choiceDialogBuilder.setSingleChoiceItems( new String[]{ activity.getString(R.string.default_by_foot), activity.getString(R.string.default_by_car) }, -1, new RoutingChoiceListener());
                choiceDialog = choiceDialogBuilder.show();

            }

        }

        /**
         * Index 0 is the foot item and any other index means car, matching the item order passed
         * to setSingleChoiceItems.
         */
        class RoutingChoiceListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.d(logTag, "i= " + which);

                if (which == 0){
                    routeFromMyLocation(preferencesManager, "foot");
                    choiceDialog.dismiss();
                }
                else {
                    routeFromMyLocation(preferencesManager, "car");
                    choiceDialog.dismiss();
                }

            }

        }

    }

    /**
     * Builds a route from the device to the current point. It takes a fresh fix when the tracker
     * has one and otherwise falls back to the last stored coordinates; with no fix ever read, both
     * are 0 and only a toast is shown.
     */
    void routeFromMyLocation(MyPreferencesManager mpm, String transport){

        Log.d(logTag, "myLocationManager= " + locationTracker);
        Log.d(logTag, "myLocationManager.getLocation()= " + (locationTracker != null ? locationTracker.getLocation() : null));

        if (locationTracker != null && locationTracker.getLocation() != null) {

            Log.d(logTag, "Получим текущие координаты");

            myLatitude     = locationTracker.getLocation().getLatitude();
            myLongitude    = locationTracker.getLocation().getLongitude();

        }

        // A value of exactly 0 in either coordinate counts as no position.
        if (myLatitude == 0 || myLongitude == 0){

            Toast.makeText( activity, activity.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();

        }
        else {

            // Routing is done on the offline fragment, so an online map is switched to offline and
            // map_setting_type_user is saved as VECTOR. The same happens when getMapType() returns RASTER.
            if (activity.mapTrigger.equals("online_map")){

                activity.setOfflineTabColors();
                activity.mapTrigger = "offline_map";
                mpm.saveIntPreferences("map_setting_type_user", BaseMapActivity.VECTOR);
                activity.showSelectedFragment();

            } else if (activity.getMapType() == BaseMapActivity.RASTER) {

                mpm.saveIntPreferences( "map_setting_type_user", BaseMapActivity.VECTOR );
                activity.showSelectedFragment();

            }

            // Without an offline fragment nothing is routed and no message is shown.
            if (activity.offlineMapFragment != null){

                activity.offlineMapFragment.setRoutingProfile(transport);

                // The wait and its one-second sleeps run on a new thread, not on the calling one.
                new LocationWaitThread().start();
            }
        }

    }

    /**
     * Polls routing readiness once per second, then builds the route. tickCount counts the waits,
     * so the route is built after at most six sleeps of about one second each.
     */
    class LocationWaitThread extends Thread{

        int tickCount = 0;
        // The point chosen when the wait began; another info window may replace pointData meanwhile.
        final HashMap<String, String> target = pointData;

        @Override
        public void run() {

            // gives the offline map up to six seconds to get ready before the route is built
            while (!activity.offlineMapFragment.isRoutingReady() && tickCount < 6) {
                tickCount++;

                try {
                    // An interrupt is ignored, and the loop goes on to its next readiness check.
                    sleep(1000);
                } catch (InterruptedException e) {}

                Log.d(logTag, "x= " + tickCount);
            }

            // Runs whether or not routing became ready. It reads the stored coordinates when the
            // wait ends, and the point taken when the thread was made.
            activity.offlineMapFragment.buildRoute(myLatitude, myLongitude, Double.valueOf( target.get("latitude") ), Double.valueOf( target.get("longitude") ));
        }

    }

    /**
     * Fills the plain panel for one point. It sends an analytics event carrying the app id and
     * server id, binds the favorite, routing and details actions, and fills in the icon, title,
     * distance and coordinates.
     */
    public void showMapListInfo(HashMap<String, String> pointData, RelativeLayout root, View mapView, GoogleMap onlineMapView){

        this.pointData = pointData;

        show();

        String serverId = this.pointData.get("server_id");

        GoogleAnalytics
                .getInstance(activity)
                .getTracker( "UA-XXXXXXXX-X" )
                .send(
                        MapBuilder.createEvent("open infowindow", new Settings().getAppId(activity), serverId, null).build()
                );

        MyPreferencesManager mpm = new MyPreferencesManager(activity);

        ImageView mapListImage = (ImageView) infoWindowView.findViewById(R.id.map_list_icon);
        LinearLayout controlLayout = (LinearLayout) infoWindowView.findViewById(R.id.infowindow_control);
        TextView mapListTitle = (TextView) infoWindowView.findViewById(R.id.map_list_title);
        TextView mapListAddress = (TextView) infoWindowView.findViewById(R.id.map_list_address);

        LinearLayout mapListFavorite = (LinearLayout) infoWindowView.findViewById(R.id.map_list_favorite);
        ImageView mapListFavoriteImage = (ImageView) infoWindowView.findViewById(R.id.map_list_favorite_icon);

        LinearLayout mapListRouting = (LinearLayout) infoWindowView.findViewById(R.id.map_list_routing);

        RelativeLayout routeListLayout = (RelativeLayout) infoWindowView.findViewById(R.id.map_list_item_layout);
        routeListLayout.setOnClickListener(new DetailsClickListener());

        LinearLayout infoWindowSeparator = (LinearLayout) infoWindowView.findViewById(R.id.infowindow_separator);

        // The favorite route map hides the control row and its separator. Other activities set
        // both visible again, because the same panel view is reused across calls.
        if (activity instanceof FavoriteRouteMapActivity) {
            controlLayout.setVisibility(View.GONE);
            infoWindowSeparator.setVisibility(View.GONE);
        }
        else {
            controlLayout.setVisibility(View.VISIBLE);
            infoWindowSeparator.setVisibility(View.VISIBLE);
        }

        // FavoriteHelper sets the favorite icon for this server id and binds the favorite toggle,
        // passing the point and both map views on.
        FavoriteHelper favoriteHelper = new FavoriteHelper(activity);
        favoriteHelper.updateFavoriteViews(serverId, mapListFavoriteImage, null, null);

        favoriteHelper.bindContactFavoriteClick(mapListFavorite, this.pointData, mapView, onlineMapView);

        DistanceCalculator smc = new DistanceCalculator();
        // The distance text comes from DistanceCalculator for this server id and is set only when
        // the layout has a map_list_type view.
        String distanceInfo = smc.getDistanceText(activity, serverId);

        TextView mapListType = (TextView) infoWindowView.findViewById(R.id.map_list_type);
        if (mapListType != null){
            mapListType.setText(distanceInfo);
        }

        mapListRouting.setOnClickListener(new RoutingClickListener(mpm));

        String imagePath = this.pointData.get("icon_url");

        if (imagePath == null || imagePath.equals(""))
            Picasso.with(activity).load(R.drawable.ic_noimage_small).into(mapListImage);
        else
            Picasso.with(activity).load( this.pointData.get("icon_url") ).into(mapListImage);

        Object pointName = this.pointData.get("name");

        if (pointName != null)
            mapListTitle.setText( pointName.toString() );

        mapListAddress.setText( this.pointData.get("latitude") + ", " + this.pointData.get("longitude") );

    }

    /**
     * Confirms deletion of the point at position. It deletes the row, copies routeIds without that
     * id, and renumbers the rest with saveOrder. It then reloads the activity's route list and
     * rebinds dayPoints and routeIds to the reloaded items.
     */
    class RemoveConfirmListener implements DialogInterface.OnClickListener{

        final View view;
        final GoogleMap onlineMapView;
        final int position;

        RemoveConfirmListener(int position, View view, GoogleMap onlineMapView){

            this.position = position;
            this.view = view;
            this.onlineMapView = onlineMapView;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            deleteFromRoute( routeIds[position] );

            // Example: {7, 3, 9} with position 1 deletes 3, builds {7, 9}, and saveOrder then
            // stores my_order 0 for 7 and 1 for 9.
            String[] onlyRouteIds = new String[routeIds.length - 1];

            int counter = 0;

            for (int i = 0; i < routeIds.length; i++) {

                String value = routeIds[i];

                Log.d(logTag, "i= " + i);
                Log.d(logTag, "value= " + value);

                // Filters by value against the removed id rather than by index.
                if ( !value.equals(routeIds[position])) {

                    Log.d(logTag, "new i= " + i);
                    Log.d(logTag, "new value= " + value);

                    onlyRouteIds[counter] = value;
                    counter++;
                }
            }
            // Move clicks bound earlier now see the shortened array until syncRouteIds rebuilds it
            // below.
            routeIds = onlyRouteIds;

            saveOrder(view, onlineMapView);

            ((RouteMapActivity) activity).refreshRouteList();

            // The reloaded day now stands in for the old points, so the ids match the table again.
            dayPoints = ((RouteMapActivity) activity).mapItems;
            syncRouteIds();

        }

    }

    class RemoveCancelListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

    }

    /**
     * Opens the contact page for the current point. Integer.valueOf throws NumberFormatException
     * when id is missing or not numeric; map_id is passed on as a string.
     */
    class ContactClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(activity, RouteContactActivity.class);
            intent.putExtra("id", Integer.valueOf(pointData.get("id")));
            intent.putExtra("map_id", pointData.get("map_id"));
            activity.startActivity(intent);

        }

    }

    /**
     * A long press on the point row asks whether to delete it: OK runs RemoveConfirmListener and
     * Cancel does nothing. Returning true consumes the long press, so the row's click listener
     * does not also open the contact page.
     */
    class RemoveLongClickListener implements View.OnLongClickListener{

        private final View view;
        private final GoogleMap onlineMapView;
        private final int position;

        RemoveLongClickListener(int position, View view, GoogleMap onlineMapView){

            this.position = position;
            this.view = view;
            this.onlineMapView = onlineMapView;

        }

        @Override
        public boolean onLongClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage( activity.getString(R.string.default_delete) + "?" );
            builder.setPositiveButton(activity.getString(R.string.default_ok), new RemoveConfirmListener(position, view, onlineMapView));
            builder.setNegativeButton(activity.getString(R.string.default_cancel), new RemoveCancelListener());
            builder.show();

            return true;
        }

    }

    /**
     * Fills the route-day panel for one point of a day and binds reorder, contact and delete
     * actions to its position. It rebuilds routeIds from dayPoints first, so the listeners bound
     * here swap and remove ids in the current day order.
     */
    public void showRouteDayInfo(HashMap<String, String> pointData, RelativeLayout root, View mapView, GoogleMap onlineMapView, SparseArray<HashMap<String, String>> dayPoints){

        this.pointData = pointData;

        this.dayPoints = dayPoints;

        syncRouteIds();

        show();

        // my_order is used as the point's index in routeIds, so it must run from 0 to size-1 like
        // the dayPoints keys; a missing or non-numeric value throws NumberFormatException.
        int position = Integer.parseInt(this.pointData.get("my_order"));

        LinearLayout routeDayFromTo = (LinearLayout) infoWindowView.findViewById(R.id.route_day_from_to);

        ImageView routeDayIcon = (ImageView) infoWindowView.findViewById(R.id.route_day_icon);

        String imagePath = this.pointData.get("icon_url");

        // With no icon the image view is removed from the layout; otherwise the placeholder shows
        // while the icon loads.
        if (imagePath == null || imagePath.equals("")){
            routeDayIcon.setVisibility(View.GONE);
        }
        else {
            routeDayIcon.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(imagePath).placeholder(R.drawable.ic_noimage_small).into(routeDayIcon);
        }

        LinearLayout routeDayOrderMain = (LinearLayout) infoWindowView.findViewById(R.id.route_day_order_main);

        ImageView routeDayOrderUp = (ImageView) infoWindowView.findViewById(R.id.route_day_order_up);
        // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
        if (position == 0) routeDayOrderUp.setVisibility(View.INVISIBLE);
        else routeDayOrderUp.setVisibility(View.VISIBLE);
        routeDayOrderUp.setOnClickListener( new MoveUpClickListener(position, mapView, onlineMapView) );

        ImageView routeDayOrderDown = (ImageView) infoWindowView.findViewById(R.id.route_day_order_down);
        // The last point gets no down arrow; with 3 points, position 2 hides it.
        if (position + 1 == dayPoints.size()) routeDayOrderDown.setVisibility(View.INVISIBLE);
        else routeDayOrderDown.setVisibility(View.VISIBLE);
        routeDayOrderDown.setOnClickListener(new MoveDownClickListener(position, mapView, onlineMapView));

        routeDayOrderMain.setOnClickListener( new ContactClickListener() );

        routeDayOrderMain.setOnLongClickListener( new RemoveLongClickListener(position, mapView, onlineMapView) );

        TextView routeDayOrderText = (TextView) infoWindowView.findViewById(R.id.route_day_order);
        // Order numbers are shown starting from 1, so position 0 reads "1".
        routeDayOrderText.setText("" + (position + 1));

        TextView routeDayName = (TextView) infoWindowView.findViewById(R.id.route_day_name);
        routeDayName.setText(this.pointData.get("name"));

        TextView routeDayFrom = (TextView) infoWindowView.findViewById(R.id.route_day_from);
        // The leg runs from this point to the next one; position 1 shows 2 to 3.
        routeDayFrom.setText("" + (position + 1));
        TextView routeDayTo = (TextView) infoWindowView.findViewById(R.id.route_day_to);
        routeDayTo.setText("" + (position + 2));

        TextView routeDayDistance = (TextView) infoWindowView.findViewById(R.id.route_day_distance);
        double distance = 0;
        // Any parse failure, including a missing distance, leaves the distance at 0.
        try {
            distance = Double.parseDouble(this.pointData.get("distance"));
        }
        catch (Exception ex){}

        // Keeps at most two decimals and drops them for whole numbers: 1234.567 gives "1234.57"
        // and 12.0 gives "12".
        String routeDistance = new DecimalFormat("#.##").format(distance);

        // The last point has no next leg, so its from-to row is hidden and the distance text is
        // cleared.
        if (position + 1 < dayPoints.size()){
            routeDayFromTo.setVisibility(View.VISIBLE);
            routeDayDistance.setText(routeDistance + " m.");
        }
        else {
            routeDayFromTo.setVisibility(View.GONE);
            routeDayDistance.setText("");
        }

    }

}
