/*
 * Lists saved routes with their name, number of points, total distance in kilometres and rough car
 * and foot travel times. For each row, getView loads the route's points by map_id from the route
 * points table and sums their distances. It then passes the formatted total to updateTimeViews,
 * which writes to the time views that getView has just looked up for that row.
 */
package com.beldario.appid1507.map_module.route;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.RoutePointsTable;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteListAdapter extends BaseAdapter {
    Context context;
    SparseArray<HashMap<String, String>> routes;
    TextView carTimeView;
    TextView footTimeView;
    TextView distanceView;
    TextView nameView;
    TextView pointsCounter;

    public RouteListAdapter(Context context, SparseArray<HashMap<String, String>> routes) {
        this.context = context;
        this.routes = routes;
    }

    /**
     * Turns a formatted kilometre figure into h:mm strings for the current row's car and foot time
     * views.
     */
    private void updateTimeViews(String distanceText) {
        double distanceDouble = 0;
        try {
            // DecimalFormat may print a comma as the decimal separator in some locales, so the
            // comma is swapped for a dot before parsing; a parse failure leaves 0.
            distanceDouble = Double.parseDouble(distanceText.replace(",", "."));
        } catch (Exception e) {
        }

        String carTimeText;
        String footTimeText;
        if (distanceDouble != 0) {

            // Minutes at 40 km/h by car and 5 km/h on foot; for example, 10 km gives 15 and 120
            // minutes, shown as 0:15 and 2:00.
            double carTime = distanceDouble / 40 * 60;
            double footTime = distanceDouble / 5 * 60;

            // The cast truncates the minutes before the integer division, so 3.75 minutes show as
            // 0:03.
            int carTimeHours = (int) carTime / 60;
            int carTimeMinutes = (int) carTime % 60;

            int footTimeHours = (int) footTime / 60;
            int footTimeMinutes = (int) footTime % 60;

            carTimeText = String.format("%d:%02d", carTimeHours, carTimeMinutes);
            footTimeText = String.format("%d:%02d", footTimeHours, footTimeMinutes);

        } else {
            // A zero or unreadable distance shows placeholders instead of 0:00.
            carTimeText = "-:--";
            footTimeText = "-:--";
        }

        if (carTimeView != null) carTimeView.setText(carTimeText);
        if (footTimeView != null) footTimeView.setText(footTimeText);
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.route_item, parent, false);
        }
        HashMap<String, String> singleRoute = routes.get(position);

        if (singleRoute != null) {
            nameView = (TextView) convertView.findViewById(R.id.route_item_name);
            nameView.setText(singleRoute.get("name"));
            carTimeView = (TextView) convertView.findViewById(R.id.route_item_car_time);
            footTimeView = (TextView) convertView.findViewById(R.id.route_item_foot_time);
            RoutePointsTable routePointsTable = new RoutePointsTable(context);

            if (routePointsTable.isTableExists()) {

            String[] to_select = new String[]{"id", "distance"};
            String where = "map_id=?";
            String[] where_args = {singleRoute.get("id")};
            // Selects only the id and distance of points whose map_id equals this route's id.
            SparseArray<HashMap<String, String>> routePoints = routePointsTable.select(to_select, where, where_args);
            routePointsTable.closeDatabase();

            pointsCounter = (TextView) convertView.findViewById(R.id.route_item_points_counter);

            if (routePoints != null) {
                pointsCounter = (TextView) convertView.findViewById(R.id.route_item_points_counter);
                pointsCounter.setText(routePoints.size() + "");
                Double distance = 0.0;

                for (int i = 0; i < routePoints.size(); i++) {
                    HashMap<String, String> singlePoint = routePoints.get(i);
                    try {
                        // An unparsable distance stops the sum, so only the points before it are
                        // counted.
                        distance = distance + Double.parseDouble(singlePoint.get("distance"));
                    } catch (Exception e) {
                        break;
                    }
                }

                distanceView = (TextView) convertView.findViewById(R.id.route_item_distance);

                DecimalFormat df = new DecimalFormat("#.##");
                // Point distances are summed as metres and shown in kilometres; for example, 1500
                // + 2500 gives 4.
                distance = distance / 1000;
                String distanceText = df.format(distance);

                updateTimeViews(distanceText);

                distanceView.setText(distanceText + " km");

            } else {
                // With no point array, the counter shows 0 and the distance and time views are not
                // written.
                pointsCounter.setText("0");
            }
            } else {
                // The table is closed on this branch too, since no select ran before it.
                routePointsTable.closeDatabase();
            }
        }
        return convertView;
    }
}
