/*
 * Shows the points of one route as a reorderable list and keeps their stored order in sync. Each
 * row's my_order drives its labels and the listeners it installs. Arrow clicks, long presses and
 * deletes act through the package's listener and task classes, which edit the stack of point ids.
 * They then call saveOrder, which writes each id's stack index as its my_order and reloads the
 * rows from the RouteMapActivity through refresh. highlightOrder carries a moved row's new order
 * from those tasks to the next getView pass.
 */
package com.beldario.appid1507.map_module.route;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1507.R;
import com.beldario.appid1507.database.RoutePointsTable;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteItemsAdapter extends BaseAdapter {
    final String logTag = "RouteItemsAdapter";
    Context context;
    TextView nameView;
    ImageView iconView;
    TextView orderView;
    /**
     * Rows keyed by list position; loadStack and getView look them up with keys 0 to size-1.
     */
    SparseArray<HashMap<String, String>> routes;
    ImageView orderUpView;
    ImageView orderDownView;
    /**
     * my_order of the row to flash on the next redraw; -1 means no row.
     */
    int highlightOrder = -1;
    TextView fromView;
    TextView toView;
    TextView distanceView;
    /**
     * Point ids in list order; the tasks swap or remove entries here before saveOrder stores the
     * order.
     */
    String[] stack;
    LinearLayout fromToLayout;

    RouteItemsAdapter(Context context, SparseArray<HashMap<String, String>> routes) {
        this.context = context;
        this.routes = routes;
        loadStack();
    }

    /**
     * Removes one point's row by id; only the database changes, so callers update the stack and
     * rows themselves.
     */
    final void deleteRoute(String idToDelete) {
        String where = "id=?";
        String[] isParams = new String[]{idToDelete};
        RoutePointsTable mRoutePointsTable = new RoutePointsTable(context);
        mRoutePointsTable.delete(where, isParams);
        mRoutePointsTable.closeDatabase();
    }

    /**
     * Writes each id's stack index as its my_order, so stack [c,a] gives c=0 and a=1. It then
     * reloads the rows through refresh, which requires the context to be a RouteMapActivity.
     */
    final void saveOrder() {
        int I;
        RoutePointsTable mRoutePointsTable = new RoutePointsTable(context);
        for (I = 0; I < stack.length; I++) {
            ContentValues cv = new ContentValues();
            cv.put("my_order", I);
            Log.d(logTag, "new stack= " + stack[I]);
            String where = "id=?";
            String[] isParams = new String[]{stack[I]};

             mRoutePointsTable.update(cv, where, isParams);
        }

        mRoutePointsTable.closeDatabase();

        refresh();
    }

    /**
     * Rebuilds the stack from the current rows and discards any unsaved edits; callers run it
     * before swapping so the stack matches the rows on screen.
     */
    final void loadStack() {
        stack = new String[routes.size()];
        for (int c = 0; c < routes.size(); c++) {
            HashMap<String, String> singleRoute = routes.get(c);
            Log.d(logTag, "stack= " + singleRoute.get("id"));
            Log.d(logTag, "my_order= " + singleRoute.get("my_order"));
            stack[c] = singleRoute.get("id");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.route_day_item, parent, false);
        }
        final HashMap<String, String> singleRoute = routes.get(position);
        if (singleRoute != null) {
            // Row labels and listeners use the stored my_order rather than the list position.
            final int currentOrder = Integer.parseInt(singleRoute.get("my_order"));
            fromToLayout = (LinearLayout) convertView.findViewById(R.id.route_day_from_to);
            iconView = (ImageView) convertView.findViewById(R.id.route_day_icon);
            String iconUrl = singleRoute.get("icon_url");
            // Rows without an icon URL hide the icon view instead of showing the placeholder.
            if (iconUrl != null && !iconUrl.equals("")) {
                iconView.setVisibility(View.VISIBLE);
                Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(iconView);
            } else
                iconView.setVisibility(View.GONE);

            final LinearLayout mainField = (LinearLayout) convertView.findViewById(R.id.route_day_order_main);

            // Flashes only the first row whose order matches, then clears highlightOrder so later
            // redraws render that row normally; HighlightResetTask restores the background after
            // 1000 ms.
            if (highlightOrder != -1 && highlightOrder == currentOrder) {

                mainField.setBackgroundColor(context.getResources().getColor(R.color.Lavender));

                new Handler().postDelayed(new HighlightResetTask(this, mainField), 1000);
                highlightOrder = -1;
            } else {
                // Rows that are not highlighted get the normal background on every pass, since a
                // recycled view can still carry an earlier tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainField.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));

                } else {
                    mainField.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
                }
            }
            orderUpView = (ImageView) convertView.findViewById(R.id.route_day_order_up);

            // The first row has no up arrow and the last row has no down arrow; INVISIBLE keeps
            // their space so the layout does not shift.
            if (position == 0) {
                orderUpView.setVisibility(View.INVISIBLE);
            } else {
                orderUpView.setVisibility(View.VISIBLE);
            }

            orderUpView.setOnClickListener(new UpClickListener(this, mainField, currentOrder));
            orderDownView = (ImageView) convertView.findViewById(R.id.route_day_order_down);

            if (position + 1 == routes.size()) {
                orderDownView.setVisibility(View.INVISIBLE);
            } else {
                orderDownView.setVisibility(View.VISIBLE);
            }

            orderDownView.setOnClickListener(new DownClickListener(this, mainField, currentOrder));

            mainField.setOnClickListener(new ItemClickListener(this, singleRoute));

            mainField.setOnLongClickListener(new LongClickListener(this, currentOrder));

            orderView = (TextView) convertView.findViewById(R.id.route_day_order);

            orderView.setText((currentOrder + 1) + "");

            nameView = (TextView) convertView.findViewById(R.id.route_day_name);

            nameView.setText(singleRoute.get("name"));

            fromView = (TextView) convertView.findViewById(R.id.route_day_from);
            // The from and to labels number this point and the next one; for example, my_order 0
            // shows 1 to 2.
            fromView.setText((currentOrder + 1) + "");

            toView = (TextView) convertView.findViewById(R.id.route_day_to);
            toView.setText((currentOrder + 2) + "");

            distanceView = (TextView) convertView.findViewById(R.id.route_day_distance);

            Double distance = 0.0;

            // A missing or unparsable distance leaves 0.0, which is shown as 0.
            try {
                distance = Double.parseDouble(singleRoute.get("distance"));
            } catch (Exception e) {
            }
            // The pattern #.## keeps at most two decimals and drops trailing zeros, so 152.456
            // becomes 152.46 and 80.0 becomes 80.
            DecimalFormat df = new DecimalFormat("#.##");
            String distanceText = df.format(distance);

            // The last point has no leg to a next point, so its from-to block is hidden and its
            // distance text is cleared.
            if (currentOrder + 1 < routes.size()) {
                fromToLayout.setVisibility(View.VISIBLE);
                distanceView.setText(distanceText + " m.");
            } else {
                fromToLayout.setVisibility(View.GONE);
                distanceView.setText("");
            }
        }
        return convertView;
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

    /**
     * Replaces the rows with the activity's current route points, which makes the list call
     * getView again for the visible rows.
     */
    public void refresh() {
        routes = ((RouteMapActivity) context).getRoutePoints();
        notifyDataSetChanged();
    }
}
