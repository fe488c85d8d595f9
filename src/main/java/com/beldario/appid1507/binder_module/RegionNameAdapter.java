/*
 * Shows saved region ids as a list of names. Each label is read from the preference
 * "region_bind_activity_name_<id>", which RegionBindActivity.selectRegion writes. getItem returns
 * null and getItemId 0, so rows are addressed only by position.
 */
package com.beldario.appid1507.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyPreferencesManager;

import java.util.ArrayList;

public class RegionNameAdapter extends BaseAdapter {

    ArrayList<String> regionIds;
    Context context;
    MyPreferencesManager preferences;

    RegionNameAdapter(final Context contextA, final ArrayList<String> regionIdsA) {
        this.context = contextA;
        this.regionIds = regionIdsA;
        preferences = new MyPreferencesManager(contextA);
    }

    @Override
    public int getCount() {
        return regionIds.size();
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /**
     * Shared across calls and overwritten by every getView, so it refers only to the row bound
     * most recently.
     */
    TextView textView;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }
        textView = (TextView) convertView.findViewById(R.id.standart_listview_item_text);
        // An id saved without a name shows whatever loadStringPreferences returns for a missing
        // key.
        textView.setText(preferences.loadStringPreferences("region_bind_activity_name_"
                + regionIds.get(position)));

        return convertView;
    }

}
