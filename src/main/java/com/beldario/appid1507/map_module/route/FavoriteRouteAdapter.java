/*
 * Lists nearby points as rows that show the name, distance, map name and icon, and which saved
 * route, if any, already holds the point. The constructor resolves one map name from the first
 * marker's map_id and uses it as the type label on every row. Each getView call looks up the
 * marker's server_id in the route points table and, when it is found, looks up that route's name
 * in the route table. Tapping a row calls addPointToRoute. That method either returns the point's
 * coordinates and server id to the calling activity and finishes it, or warns that the point is
 * already on a route.
 */
package com.beldario.appid1507.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.MapList;
import com.beldario.appid1507.database.RoutePointsTable;
import com.beldario.appid1507.database.RouteTable;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.map_module.BaseMapActivity;
import com.beldario.appid1507.map_module.DistanceResult;
import com.beldario.appid1507.map_module.FavoriteHelper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

public class FavoriteRouteAdapter extends BaseAdapter {

    final String tag = "MarkersAdapter";

    Context context;
    /**
     * Each entry's data map is read for name, server_id, latitude, longitude, icon_url and map_id,
     * and its distance is in kilometres.
     */
    DistanceResult[] markers;
    EasyTracker tracker;
    /**
     * Taken once from ColorsManager and reused for the add label background and the distance text.
     */
    int titleColor;

    FavoriteHelper helper;

    /**
     * Stays empty when there are no markers, the first marker has no map_id, the map list table is
     * missing or no row matches.
     */
    String mapName = "";
    String appId = "";

    public FavoriteRouteAdapter(Context context, DistanceResult[] markers, EasyTracker tracker) {
        super();
        this.context = context;
        this.markers = markers;
        this.tracker = tracker;
        ColorsManager colorsManager = new ColorsManager(this.context);
        titleColor = colorsManager.getTitleColor();

        appId = new Settings().getAppId(this.context);

        Settings settings = new Settings();
        MapList mapList = new MapList(this.context, settings.getDbFileName(this.context));
        String mapId = "";
        if (this.markers != null && this.markers.length > 0)
            mapId = this.markers[0].data.get("map_id");
        if (mapList.isTableExists()) {
            if (mapId != null && !mapId.equals("")) {
                SparseArray<HashMap<String, String>> result = mapList.select(new String[]{"map_name"}, "map_id=?", new String[]{mapId}, null, null, null, null);
                mapList.closeDatabase();
                if (result != null && result.size() > 0) {
                    HashMap<String, String> row = result.get(0);
                    mapName = row.get("map_name");
                }
            }
        }

        helper = new FavoriteHelper(this.context);
    }

    /**
     * Looks up the marker's server_id in the route points table. When it is absent, the method
     * returns latitude, longitude and search_server_id in a RESULT_OK intent and finishes the
     * activity, so the context must be an Activity. Latitude and longitude must parse as floats,
     * or Float.valueOf throws. When the point is present, the method only shows a dialog with an
     * OK button.
     */
    private void addPointToRoute(HashMap<String, String> markerMap) {
        // Runs before the lookup, so a BaseMapActivity host is notified on every tap, whether or
        // not the point is new.
        if (this.context instanceof BaseMapActivity) {
            ((BaseMapActivity)this.context).saveMapTriggerForRoute();
        }

        RoutePointsTable pTable = new RoutePointsTable(this.context);
        SparseArray<HashMap<String, String>> result = pTable.select(new String[]{"id"}, "server_id=?", new String[]{markerMap.get("server_id")});
        if (result.size() == 0) {
            tracker.send(MapBuilder.createEvent("route activity", "add", "add from list", null).build());

            Intent intent = new Intent();
            intent.putExtra("latitude", Float.valueOf(markerMap.get("latitude")));
            intent.putExtra("longitude", Float.valueOf(markerMap.get("longitude")));
            intent.putExtra("search_server_id", markerMap.get("server_id"));
            ((Activity)this.context).setResult(Activity.RESULT_OK, intent);
            ((Activity)this.context).finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage(this.context.getString(R.string.point_already_added_to_route));
            builder.setPositiveButton(this.context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    /**
     * Replaces the whole array and asks the list to redraw. The map name resolved in the
     * constructor is kept.
     */
    public void setMarkers(DistanceResult[] markers) {
        this.markers = markers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.markers.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FavoriteItemHolder holder = new FavoriteItemHolder();

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = mInflater.inflate(R.layout.favorite_route_adapter, viewGroup, false);
        }

        holder.title = (TextView) view.findViewById(R.id.favorite_route_adapter_title);
        holder.distance = (TextView) view.findViewById(R.id.favorite_route_adapter_cite);
        holder.type = (TextView) view.findViewById(R.id.favorite_route_adapter_type);
        holder.icon = (ImageView) view.findViewById(R.id.favorite_route_adapter_icon);
        holder.addButton = (TextView) view.findViewById(R.id.favorite_route_adapter_add);
        holder.routeNumber = (TextView) view.findViewById(R.id.favorite_route_adapter_route_number);

        // Final so the row's click listener keeps this marker's data after getView returns.
        final HashMap<String, String> markerMap = this.markers[i].data;
        holder.addButton.setBackgroundColor(titleColor);

        Object name = markerMap.get("name");
        if (name != null)
            holder.title.setText(name.toString());

        // A zero distance clears the text. Units follow the country: miles for US and GB, kilometres
        // elsewhere.
        if (this.markers[i].distance != 0) {
            // A distance of 10 shows "10.00" with the kilometre string. In US or GB it becomes 10
            // / 1.609344 = 6.2137, shown as "6.21" with the miles string. String.format uses the
            // default locale here, so the decimal separator may be a comma.
            if (!Locale.getDefault().getCountry().equals("US") && !Locale.getDefault().getCountry().equals("GB")) {
                holder.distance.setText(String.format("%.2f", this.markers[i].distance) + " " + context.getString(R.string.default_kilometers));
            } else {
                float c = (float) (this.markers[i].distance / 1.609344);
                holder.distance.setText(String.format("%.2f", c) + " " + context.getString(R.string.default_mills));
            }
            holder.distance.setTextColor(titleColor);
        } else {
            holder.distance.setText("");
        }

        RoutePointsTable pTable = new RoutePointsTable(context);
        // The table is created if missing so the lookup works before any route exists. This query
        // runs each time a row is bound.
        pTable.createTableIfNotExists();
        SparseArray<HashMap<String, String>> result = pTable.select(new String[]{"map_id"}, "server_id=?", new String[]{markerMap.get("server_id")});
        if (result.size() > 0) {
            // The point row's map_id column holds the id of the route the point belongs to, and
            // that id is looked up in the route table.
            HashMap<String, String> pMap = result.get(0);

            RouteTable rTable = new RouteTable(context);
            SparseArray<HashMap<String, String>> routes = null;
            if (pTable.getVersion() > 1)
                routes = rTable.select(new String[]{"name"}, "id=? AND app_id=?", new String[]{pMap.get("map_id"), appId});
            else
                routes = rTable.select(new String[]{"name"}, "id=?", new String[]{pMap.get("map_id")});

            rTable.closeDatabase();

            // The route name, e.g. "Day 2", appears upper-cased in both labels. The add label
            // turns gray to mark the point as already added. A route that is gone counts as none.
            if (routes.size() > 0) {
                holder.routeNumber.setText(routes.get(0).get("name").toUpperCase());
                holder.addButton.setText(routes.get(0).get("name").toUpperCase());
                holder.addButton.setBackgroundColor(Color.GRAY);
            } else {
                holder.routeNumber.setText(context.getString(R.string.no_route).toUpperCase());
                holder.addButton.setText(context.getString(R.string.default_add));
            }
        } else {
            // A point on no route shows the no-route label and the plain add text, and its add
            // label keeps the title colour set above.
            holder.routeNumber.setText(context.getString(R.string.no_route).toUpperCase());
            holder.addButton.setText(context.getString(R.string.default_add));
        }

        String iconUrl = markerMap.get("icon_url");
        // Picasso shows the placeholder while the image loads. Rows without an icon_url hide the
        // icon entirely.
        if (iconUrl != null && !iconUrl.equals("")) {
            holder.icon.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(iconUrl)
                    .placeholder(R.drawable.ic_noimage_small)
                    .into(holder.icon);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // An empty map name clears the label so a reused row view does not keep text from another
        // row.
        if (mapName != null && !mapName.equals(""))
            holder.type.setText(mapName);
        else
            holder.type.setText("");

        // The whole row is clickable, including rows already on a route, and addPointToRoute
        // decides the outcome.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPointToRoute(markerMap);
            }
        });

        return view;
    }

}
