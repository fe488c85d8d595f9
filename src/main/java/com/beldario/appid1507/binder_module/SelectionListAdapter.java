/*
 * Shows a flat list of JSON objects, one row per array entry, using the entry's name as the row
 * label. A single row, the one at selectedPosition, is marked by showing its icon. The selected
 * position is fixed when the adapter is built. Rows are looked up by position only, since getItem
 * and getItemId return no real data.
 */
package com.beldario.appid1507.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1507.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SelectionListAdapter extends BaseAdapter {

    Context context;
    JSONArray items;
    TextView label;
    ImageView icon;
    int selectedPosition;

    public SelectionListAdapter(Context context, JSONArray items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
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
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }
        // label and icon are fields, but they are overwritten on every getView call, so they only
        // ever refer to the row bound last.
        label = (TextView) convertView.findViewById(R.id.standart_listview_item_text);
        icon = (ImageView) convertView.findViewById(R.id.standart_listview_item_icon);

        // The icon is set on every call because rows are recycled. INVISIBLE rather than GONE
        // keeps the icon's space in unmarked rows.
        if(position == selectedPosition) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }

        JSONObject obj = (JSONObject) items.get(position);

        // A null entry or a missing name skips setText, so the label keeps whatever text the row
        // already had.
        if (obj != null) {
            Object val = obj.get("name");
            if (val != null) {
                label.setText(val.toString());
            }
        }
        return convertView;
    }
}
