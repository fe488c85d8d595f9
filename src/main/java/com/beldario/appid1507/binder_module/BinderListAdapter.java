/*
 * Turns a json-simple array of app entries into list rows. Each row shows the entry's "name" and
 * picks its icon by whether the app named in "package" is installed. A click opens that app or,
 * when it has no launch intent, its "link" URL. getItem and getItemId return fixed values, so rows
 * are addressed only by position.
 */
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

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BinderListAdapter extends BaseAdapter {

    /**
     * Each element is cast to a JSONObject that should hold "name", "package" and "link".
     */
    JSONArray items;
    Context context;

    public BinderListAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused, so only new rows are inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.binder_listview_item, null);
        }
        final JSONObject item = (JSONObject) items.get(position);
        Log.d("BinderListAdapter", "item= " + item);
        TextView text = (TextView) convertView.findViewById(R.id.binder_listview_item_text);
        text.setText(item.get("name").toString());
        ImageView icon = (ImageView) convertView.findViewById(R.id.binder_listview_item_icon);
        if (Helper.isPackageInstalled(item.get("package").toString(), context)) {
            icon.setImageResource(R.drawable.abc_cab_background_top_material);
        } else {
            icon.setImageResource(R.drawable.abc_cab_background_internal_bg);
        }

        // A new listener is set on every bind, so a recycled row always opens the item at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BinderListAdapter", "Item is clicked");
                String packageName = item.get("package").toString();
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity. In that case the entry's link is opened with ACTION_VIEW.
                if (intent == null) {
                    String url = item.get("link").toString();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                context.startActivity(intent);
            }
        });

        return convertView;
    }

}
