/*
 * Shows a dialog with a number picker from 1 to 31. On OK it makes the number of the user's "user"
 * routes match the picked value. When there are fewer routes it inserts rows named "Day N"; when
 * there are more it asks before deleting the extra routes and their points; when there are none it
 * creates them all. The picker writes dayCount and the OK handler reads it. Each finished path
 * dismisses the dialog, closes the RouteTable and asks a RouteActivity host to reload. Rows carry
 * app_id, and are filtered by it, only when the table version is above 1.
 */
package com.beldario.appid1507.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.RoutePointsTable;
import com.beldario.appid1507.database.RouteTable;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.helper.SubActivity;

import java.util.HashMap;

public class RouteDaysDialog {
    Activity activity;
    final String TAG = "ShowCreateRoutesDialog";
    /**
     * Starts at 1 to match the picker's minimum, so pressing OK without moving the picker means
     * one day.
     */
    int dayCount = 1;
    final String[] routeColumns = new String[]{
            "name",
            "type",
            "id"
    };
    String appId = "";

    public RouteDaysDialog(Activity activity) {
        this.activity = activity;
        // Read once here; used both as a query filter and as an inserted value when the table
        // version is above 1.
        appId = new Settings().getAppId(activity);
    }

    /**
     * Does nothing unless the host activity is a RouteActivity.
     */
    final void refreshRoutes() {
        if (activity instanceof RouteActivity) {
            ((RouteActivity) activity).reloadRoutes();
        }
    }

    public void showDaysDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(activity.getString(R.string.enter_number_routes));
        dialog.setContentView(R.layout.route_dialog);
        Button ok = (Button) dialog.findViewById(R.id.route_dialog_ok);
        Button cancel = (Button) dialog.findViewById(R.id.route_dialog_cancel);
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.route_dialog_picker);
        // Range 1 to 31 without wrapping, so dayCount is never zero and an empty route set always
        // gets at least one day.
        picker.setMaxValue(31);
        picker.setMinValue(1);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayCount = newVal;
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            // Held as a field of the listener rather than a local so the alert's OK handler can
            // replace it after each deletion.
            SparseArray<HashMap<String, String>> routes;

            @Override
            public void onClick(View v) {
                // The analytics event is sent only when the host is a SubActivity; other hosts
                // skip it.
                if (activity instanceof SubActivity) {
                    ((SubActivity) activity).easyTracker.send(MapBuilder.createEvent(
                            "route activity",
                            "routes list",
                            "picker ok press",
                            null
                    ).build());
                }
                final RouteTable table = new RouteTable(activity);
                // Tables above version 1 have an app_id column, so only this app's user routes are
                // counted; older tables match by type alone.
                if (table.getVersion() > 1) {
                    routes = table.select(routeColumns, "type=? AND app_id=?", new String[]{"user", appId});
                } else {
                    routes = table.select(routeColumns, "type=?", new String[]{"user"});
                }
                // Fewer routes than days: add the difference. When the count already equals
                // dayCount, no branch runs and the dialog just closes.
                if (routes.size() > 0 && routes.size() < dayCount) {
                    int number = dayCount - routes.size();
                    for (int a = 0; a < number; a++) {
                        ContentValues values = new ContentValues();
                        // routes is not selected again inside this loop, so its size stays fixed;
                        // with 2 routes and dayCount 5 the new names are Day 3, Day 4 and Day 5.
                        values.put("name", "Day " + (routes.size() + a + 1));
                        values.put("type", "user");
                        if (table.getVersion() > 1) {
                            values.put("app_id", appId);
                        }
                        table.insert(values);
                    }
                } else if (routes.size() > 0 && routes.size() > dayCount) {
                    // More routes than days: nothing is removed until the user confirms in this
                    // alert.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("The new number of days is less than the current one. Remove " + (routes.size() - dayCount) + " days?");
                    builder.setPositiveButton(activity.getString(R.string.default_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface alert, int which) {
                            // Computed once before the loop; with 5 routes and dayCount 3 it is 2,
                            // so two routes are deleted.
                            int number = routes.size() - dayCount;
                            for (int a = 0; a < number; a++) {
                                // Looks up the entry keyed routes.size() - 1; the select at the
                                // end of each pass shrinks routes, so the next pass looks up a
                                // smaller key.
                                String routeID = routes.get(routes.size() - 1).get("id");
                                Log.d(TAG, "Route id= " + routeID);
                                table.delete("id=?", new String[]{routeID});
                                // The route's points are matched by map_id and removed together
                                // with it; a points table is opened and closed for each route.
                                RoutePointsTable pointsTable = new RoutePointsTable(activity);
                                pointsTable.delete("map_id=?", new String[]{routeID});
                                pointsTable.closeDatabase();
                                if (table.getVersion() > 1) {
                                    routes = table.select(routeColumns, "type=? AND app_id=?", new String[]{"user", appId});
                                } else {
                                    routes = table.select(routeColumns, "type=?", new String[]{"user"});
                                }
                            }
                            dialog.dismiss();
                            table.closeDatabase();
                            refreshRoutes();
                        }
                    });
                    builder.setNegativeButton(activity.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface alert, int which) {
                            dialog.dismiss();
                            table.closeDatabase();
                            refreshRoutes();
                        }
                    });
                    // Only the buttons close the alert, so the dialog and table are always closed.
                    builder.setCancelable(false);
                    builder.show();
                    // Returns so that the dialog stays open and the table stays usable until the
                    // alert is answered; the alert's handlers dismiss, close and refresh instead.
                    return;
                } else if (routes.size() == 0) {
                    // No user routes yet: create Day 1 up to Day dayCount, e.g. three rows for
                    // dayCount 3.
                    for (int a = 0; a < dayCount; a++) {
                        ContentValues values = new ContentValues();
                        values.put("name", "Day " + (a + 1));
                        values.put("type", "user");
                        if (table.getVersion() > 1) {
                            values.put("app_id", appId);
                        }
                        table.insert(values);
                    }
                }
                // Reached after adding rows, after creating rows, or when the count already
                // matched.
                dialog.dismiss();
                table.closeDatabase();
                refreshRoutes();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no table has been opened on this path.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
