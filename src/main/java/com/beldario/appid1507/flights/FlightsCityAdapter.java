/*
 * Feeds a list of cities to an Android list view, one row per entry of a SparseArray whose values
 * are maps holding at least a "name" and a "code" string. Each row reuses a recycled view when one
 * is given and shows the name followed by the code in parentheses.
 */
package com.beldario.appid1507.flights;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1507.R;

import java.util.HashMap;

public class FlightsCityAdapter extends BaseAdapter {
	Context context;
    SparseArray<HashMap<String, String>> cities;
    TextView titleView;

    public FlightsCityAdapter(Context context, SparseArray<HashMap<String, String>> arr) {
        this.context = context;
        cities = arr;
    }


    public int getCount() {
        return cities.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.flights_city_chooser_item, null);
        titleView = (TextView) convertView
                .findViewById(R.id.flight_country_chooser_item_title);
        // cities.get looks up by key, not by index, so the keys must run from 0 to size()-1; a
        // missing key gives null and the name lookup throws. For name Paris and code PAR the row
        // reads "Paris (PAR)".
        titleView.setText(cities.get(position).get("name") + " (" +
                cities.get(position).get("code") + ")");
        return convertView;
    }
}
