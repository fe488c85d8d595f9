/*
 * Screen that shows the binder layout and loads the side menu from SubActivity. If the launching
 * intent carries a "url" extra, it hands that url to a MyTaskGet created with this activity and
 * the tag "BindActivity". Without the extra, no request is made.
 */
package com.beldario.appid1507.binder_module;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.MyTaskGet;
import com.beldario.appid1507.helper.SubActivity;

public class BindActivity extends SubActivity {

    ListView listView;
    BinderListAdapter adapter;

    /**
     * Fetch intent url and make request
     */
    public void fetchIntentUrl() {
        Intent i = this.getIntent();
        String url = i.getStringExtra("url");
        MyTaskGet requester = new MyTaskGet(this, "BindActivity");
        if (url != null) {
            requester.execute(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binder);
        super.loadLeftMenu();
        this.fetchIntentUrl();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the list and adapter references once the activity is no longer visible.
        listView = null;
        adapter = null;
    }

    @Override
    public void setActionBarTitle() {
    }
}
