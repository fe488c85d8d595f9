/*
 * Shows a list row for each entry of a sparse array of string maps, with the entry's "title" as
 * the row text. getView reuses or inflates the row layout and gives it a fresh
 * pressed/focused/normal background. It also attaches a click listener that sends an analytics
 * event and passes the entry's "button_id" and title to IntentChooser with the "map" type.
 */
package com.beldario.appid1507.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.IntentChooser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class MarkersAdapter extends BaseAdapter {

    Context context;
    /**
     * Rows are read with get(position), which looks up by key, while getCount returns size(); keys
     * are therefore expected to run from 0 to size-1.
     */
    SparseArray<HashMap<String, String>> markers;
    final String tag = "MarkersAdapter";
    /**
     * These drawable and view fields are overwritten on every getView call, so they only ever hold
     * the objects of the last row bound.
     */
    StateListDrawable stateDrawable;
    ShapeDrawable pressedDrawable;
    ShapeDrawable focusedDrawable;
    ShapeDrawable normalDrawable;
    TextView titleView;

    public MarkersAdapter(Context context, SparseArray<HashMap<String, String>> markers) {
        this.markers = markers;
        this.context = context;
    }

    public int getCount() {
        return markers.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(tag, "getView");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its inflated layout, and the background, text and listener below
        // are reapplied to it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_poi_categories_item, null);
        }

        // A new StateListDrawable is built for each call, so no two rows share one background
        // instance.
        stateDrawable = new StateListDrawable();
        pressedDrawable = new ShapeDrawable(new RectShape());
        pressedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        focusedDrawable = new ShapeDrawable(new RectShape());
        focusedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
        stateDrawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        normalDrawable = new ShapeDrawable(new RectShape());
        normalDrawable.getPaint().setColor(Color.WHITE);
        // The empty state set matches every state, and a state list uses the first entry that
        // matches, so this entry has to be added after the pressed and focused ones.
        stateDrawable.addState(new int[]{}, normalDrawable);
        convertView.setBackgroundDrawable(stateDrawable);
        titleView = (TextView) convertView.findViewById(R.id.search_poi_categories_item_title);
        final HashMap<String, String> item = markers.get(position);
        final Object title = item.get("title");
        // With no title, the text is left as it is, which on a recycled row is the earlier row's
        // title.
        if (title != null) {
            String titleText = title.toString();
            titleView.setText(titleText);
        }

        // The listener is replaced on each bind and captures this position's item and title.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EasyTracker tracker = EasyTracker.getInstance(context);
                tracker.send(MapBuilder.createEvent("search_category", "button_press", item.get("title"), null).build());

                new IntentChooser(context, "map", item.get("button_id"), (String) title);

            }
        });
        return convertView;
    }
}
