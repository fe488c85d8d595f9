/*
 * Screen that downloads and lists the routes the server offers in the device language. onCreate
 * puts the route_download layout into the drawer and adds a Russian header for Russian locales. It
 * then starts a MyTaskGet request that shows progressBar while it runs. showRouteList takes a
 * result and fills the list with a DownloadRouteAdapter.
 */
package com.beldario.appid1507.map_module.route;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.Helper;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.SubActivity;

import java.util.Locale;

import org.json.simple.JSONArray;

public class DownloadRouteActivity extends SubActivity {

    final String tag = "DownloadRouteActivity";
    ListView listView;
    ProgressBar progressBar;

    @Override
    public void setActionBarTitle() {
    }

    /**
     * Loads the route list.
     */
    private void loadRouteList() {
        // Each call starts a new task. The URL carries the device language code, e.g. "ru" or
        // "en", and the fixed app id.
        MyTaskGet downloadRouteListTask = new MyTaskGet(DownloadRouteActivity.this, tag, progressBar);

        // Start downloading the route list
        downloadRouteListTask.execute(
            "http://routes.example/gid/api/getList/lang/" + Locale.getDefault().getLanguage() + "/appId/1507");
    }

    private void showEmptyState() {

    }

    public void showRouteList(Object result) {
        if (result != null) {
            // A non-null result must be a JSONArray, or the cast throws.
            JSONArray data = (JSONArray) result;
            DownloadRouteAdapter adapter = new DownloadRouteAdapter(this, data, easyTracker);
            listView.setAdapter(adapter);
        } else {
            showEmptyState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        easyTracker.send(MapBuilder.createEvent("route activity", "download", "download list", null).build());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.route_download, null, false);
        // Added at index 0 so that the content sits beneath the drawer's other children.
        mDrawer.addView(view, 0);
        listView = (ListView) findViewById(R.id.route_download_list);
        // The header is added before any adapter is set, and only for Russian locales, since its
        // text is in Russian.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            TextView header = new TextView(this);
            int dip = (int) new Helper(this).dipToPixel(16);
            header.setPadding(dip, dip, dip, dip);
            header.setTextColor(getResources().getColor(R.color.Black));
            header.setText("Здесь представлен список Путеводителей доступных для скачивания. После загрузки, Вы сможете отредактировать маршрут, добавив новые дни или точки.");
            listView.addHeaderView(header);
        }
        progressBar = (ProgressBar) findViewById(R.id.route_download_progressBar);
        loadRouteList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate, so on first start the list is requested a second time, and
        // again each time the screen comes back.
        loadRouteList();
    }
}
