/*
 * Lists routes from a JSON array, one row per route showing its title, description and number of
 * days, and imports the pressed route into the local route tables. A row's button checks whether
 * this app already has saved routes and, if it does, asks for confirmation before handleResponse
 * replaces them. handleResponse passes the route's points to saveRoutes, which deletes the
 * existing routes and route points, creates one route row per day, then calls linkPointsToRoutes
 * to attach each day's point ids. Route queries and deletes are scoped by the app id when the
 * route table version is above 1, and each table is closed after use.
 */
package com.beldario.appid1507.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.RoutePointsTable;
import com.beldario.appid1507.database.RouteTable;
import com.beldario.appid1507.helper.ColorsManager;
import com.beldario.appid1507.helper.Settings;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DownloadRouteAdapter extends BaseAdapter {

    Context context;
    /**
     * Each element is expected to be a JSON object with optional title, description and points
     * keys, where points is an array of day arrays.
     */
    JSONArray routes;
    EasyTracker tracker;

    /**
     * Read once in the constructor. It limits route rows to this app whenever the route table
     * version is above 1.
     */
    String appId = "";

    public DownloadRouteAdapter(Context context, JSONArray routes, EasyTracker tracker) {
        this.context = context;
        this.routes = routes;
        this.tracker = tracker;

        appId = new Settings().getAppId(this.context);
    }

    private void handleResponse(Object json) {
        // The analytics event is sent before the null check, so every confirmed press is counted
        // even when the row had no route object.
        tracker.send(MapBuilder.createEvent("route activity", "download", "download press = " + context.getPackageName(), null).build());

        if (json == null)
            return;

        JSONObject route = (JSONObject) json;
        Object title = route.get("title");
        String titleStr = "";
        if (title != null)
            titleStr = title.toString();

        Object description = route.get("description");
        String descriptionStr = "";
        if (description != null)
            descriptionStr = description.toString();

        Object pointsObj = route.get("points");
        JSONArray points = null;
        if (pointsObj != null)
            points = (JSONArray) pointsObj;

        // A route without a points key reaches saveRoutes with null, and nothing stored is
        // changed.
        saveRoutes(points);
    }

    /**
     * Replaces the stored routes. For a points array of three day arrays, old routes are deleted
     * and rows named Day 1, Day 2 and Day 3 are inserted, each of type user. A null array returns
     * before anything is deleted.
     */
    private void saveRoutes(JSONArray points) {
        if (points == null)
            return;

        RouteTable routeTable = new RouteTable(context);
        // From version 2 on, only rows with this app's app_id are deleted. Below that, delete() is
        // called with no condition.
        if (routeTable.getVersion() > 1)
            routeTable.delete("app_id=?", new String[]{appId});
        else
            routeTable.delete();

        RoutePointsTable rpTable = new RoutePointsTable(context);
        // Existing points are deleted only when the table is present, so the new routes start with
        // no points.
        if (rpTable.isTableExists())
            rpTable.delete();
        rpTable.closeDatabase();

        // create routes first
        for (int i = 0; i < points.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("name", "Day " + (i + 1));
            values.put("type", "user");

            if (routeTable.getVersion() > 1) {
                values.put("app_id", appId);
            }
            routeTable.insert(values);
        }
        routeTable.closeDatabase();

        // Linking runs after the route table is closed, because it reads back the ids that the
        // inserts above produced.
        linkPointsToRoutes(points);
    }

    /**
     * Reads back the route ids and pairs the row stored under key i with the i-th day. It then
     * saves each non-null point id of that day against that route through RoutePointSaveHelper.
     * Points are linked only when the number of route rows equals the number of days. Otherwise
     * nothing is saved and the download screen stays open.
     */
    private void linkPointsToRoutes(JSONArray points) {
        RoutePointSaveHelper helper = new RoutePointSaveHelper(context);

        RouteTable routeTable = new RouteTable(context);
        SparseArray<HashMap<String, String>> result = null;
        if (routeTable.getVersion() > 1)
            result = routeTable.select(new String[]{"id"}, "app_id=?", new String[]{appId});
        else
            result = routeTable.select(new String[]{"id"});

        routeTable.closeDatabase();

        if (result.size() == points.size()) {
            for (int i = 0; i < points.size(); i++) {
                Object objDay = points.get(i);
                String dayId = result.get(i).get("id");
                // A null day is skipped, but its route row still exists, so later days keep their
                // own index.
                if (objDay == null)
                    continue;
                JSONArray day = (JSONArray) objDay;

                for (int j = 0; j < day.size(); j++) {
                    Object objPoint = day.get(j);
                    if (objPoint == null)
                        continue;

                    // Point entries are stored by their string form, so a numeric id such as 42 in
                    // the JSON becomes the string "42".
                    String pId = objPoint.toString();
                    helper.saveRoutePoint(pId, dayId);
                }
            }

            // close the download screen once the route is saved
            if (context instanceof  DownloadRouteActivity) {
                ((DownloadRouteActivity)context).finish();
            }
        }
    }

    @Override
    public int getCount() {
        // One row per JSON element, including null ones.
        return routes.size();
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
        // A new holder is made on every call, while the inflated view is reused whenever the list
        // passes one back.
        final DownloadItemHolder holder = new DownloadItemHolder();

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = mInflater.inflate(R.layout.route_download_item, viewGroup, false);
        }

        holder.title = (TextView) view.findViewById(R.id.route_download_item_title);
        holder.description = (TextView) view.findViewById(R.id.route_download_item_desc);
        holder.count = (TextView) view.findViewById(R.id.route_download_item_count);
        holder.openButton = (Button) view.findViewById(R.id.route_download_item_open);
        holder.openButton.setBackgroundColor(new ColorsManager(context).getTitleColor());

        // item is final so both the dialog path and the direct path can hand the same route to
        // handleResponse.
        final Object item = routes.get(i);
        if (item != null) {
            JSONObject route = (JSONObject) item;
            Object title = route.get("title");
            if (title != null)
                holder.title.setText(title.toString());

            Object description = route.get("description");
            if (description != null) {
                holder.description.setText(description.toString());
            }

            Object points = route.get("points");
            if (points != null) {
                JSONArray arr = (JSONArray)points;
                // The count is the number of day arrays. For example, points [[1,2],[3]] shows
                // "Total days: 2".
                holder.count.setText("Total days: " + arr.size());
            }
        }

        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteTable rTable = new RouteTable(context);
                // The table is created if it is missing so the id query below can run on a first
                // import.
                rTable.createTableIfNotExists();

                SparseArray<HashMap<String, String>> result = null;
                if (rTable.getVersion() > 1)
                    result = rTable.select(new String[]{"id"}, "app_id=?", new String[]{appId});
                else
                    result = rTable.select(new String[]{"id"});
                rTable.closeDatabase();

                // saveRoutes would delete existing routes, so the user confirms first. With none
                // saved, the import runs at once.
                if (result.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.your_route_will_deleted));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleResponse(item);
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // just cancel
                        }
                    });
                    builder.show();
                } else {
                    handleResponse(item);
                }

            }
        });

        return view;
    }

}
