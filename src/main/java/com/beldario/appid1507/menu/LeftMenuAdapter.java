/*
 * Adapts a SparseArray of menu rows to list items, each showing its item_name text and an icon
 * chosen from its item_type. Each row is looked up using its list position as the key, so items
 * must hold the keys 0 to size - 1. getItem and getItemId return the fixed values null and 0
 * rather than row data.
 */
package com.beldario.appid1507.menu;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1507.R;

import java.util.HashMap;

public class LeftMenuAdapter extends BaseAdapter {

    Context context;
    ImageView iconView;
    TextView titleView;
    SparseArray<HashMap<String, String>> items;
    final String tag = "LeftMenuSqlAdapter";

    public LeftMenuAdapter(Context context, SparseArray<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // One list row for each entry in the SparseArray.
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
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses convertView when the list passes one in, inflating left_menu_item only for new
        // rows.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.left_menu_item,
                    parent,
                    false
            );
        }
        // The position is used as the key; a position that is not a key gives null, and the next
        // line would then throw.
        HashMap<String, String> info = items.get(position);
        String type = info.get("item_type");
        titleView = (TextView) convertView.findViewById(R.id.left_menu_item_title);
        Object object = info.get("item_name");
        // The title is set only when item_name is present.
        if (object != null) {
            titleView.setText(object.toString());
        }
        iconView = (ImageView) convertView.findViewById(R.id.left_menu_item_icon);
        int iconRes = iconForType(type);
        // Visibility is set on both branches because a recycled row keeps whatever visibility it
        // had before.
        if (iconRes == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Maps each known item_type string to an icon, e.g. "settings" gives the settings icon and any
     * unknown string gives the info icon. type must not be null, since it is compared with equals.
     */
    private int iconForType(String type) {
        if (type.equals("main")) {
            return R.drawable.ic_home_grey600_24dp;
        }
        if (type.equals("favorites")) {
            return R.drawable.ic_favorite_grey600_24dp;
        }
        if (type.equals("invitation")) {
            return R.drawable.ic_event_grey600_24dp;
        }
        if (type.equals("route")) {
            return R.drawable.ic_explore_grey600_24dp;
        }
        if (type.equals("link_to_single_guide")) {
            return R.drawable.ic_file_download_black_24dp;
        }
        if (type.equals("apps_relations")) {
            return R.drawable.ic_map_grey600_24dp;
        }
        if (type.equals("add_company")) {
            return R.drawable.ic_add_grey600_24dp;
        }
        if (type.equals("contact_us")) {
            return R.drawable.ic_mail_grey600_24dp;
        }
        if (type.equals("settings")) {
            return R.drawable.ic_settings_grey600_24dp;
        }
        if (type.equals("premium_access")) {
            return R.drawable.ic_cake_grey600_24dp;
        }
        if (type.equals("picture")) {
            return R.drawable.ic_directions_subway_grey600_24dp;
        }
        return R.drawable.ic_info_grey600_24dp;
    }
}
