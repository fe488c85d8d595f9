package com.beldario.appid1507.binder_module;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.Helper;

public class BinderListAdapter extends BaseAdapter {

    org.json.simple.JSONArray items;
    Context context;

    public BinderListAdapter(Context context, org.json.simple.JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (arg1 == null) {
            arg1 = inflater.inflate(R.layout.binder_listview_item, null);
        }
        final org.json.simple.JSONObject item = (org.json.simple.JSONObject) items.get(arg0);
        Log.d("BinderListAdapter", "item= " + item);
        TextView text = (TextView) arg1.findViewById(R.id.binder_listview_item_text);
        text.setText(item.get("name").toString());
        ImageView icon = (ImageView) arg1.findViewById(R.id.binder_listview_item_icon);
        if (Helper.isPackageInstalled(item.get("package").toString(), context)) {
            icon.setImageResource(R.drawable.abc_cab_background_top_material);
        } else {
            icon.setImageResource(R.drawable.abc_cab_background_internal_bg);
        }

        arg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BinderListAdapter", "Item is clicked");
                String packageName = item.get("package").toString();
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                if (intent == null) {
                    String url = item.get("link").toString();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                context.startActivity(intent);
            }
        });

        return arg1;
    }

}
