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
    public Object getItem(final int arg0) {
        return null;
    }

    @Override
    public long getItemId(final int arg0) {
        return 0;
    }

    TextView textView;

    @Override
    public View getView(final int arg0, View arg1, final ViewGroup arg2) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (arg1 == null) {
            arg1 = inflater.inflate(R.layout.standart_listview_item, arg2, false);
        }
        textView = (TextView) arg1.findViewById(R.id.standart_listview_item_text);
        textView.setText(preferences.loadStringPreferences("region_bind_activity_name_"
                + regionIds.get(arg0)));

        return arg1;
    }

}
