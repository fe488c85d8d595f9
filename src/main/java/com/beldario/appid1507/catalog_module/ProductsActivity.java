/*
 * Lists the products of one category. onCreate sets the products layout and downloadJSON starts a
 * MyTaskGet request for the "url" intent extra. bindProducts then puts the result's "items" array
 * into the list through CategoriesAdapter.
 */
package com.beldario.appid1507.catalog_module;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.helper.ActivityInterface;
import com.beldario.appid1507.helper.SubActivity;
import com.beldario.appid1507.helper.MyTaskGet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductsActivity extends SubActivity implements ActivityInterface  {

    private final String tag = "ProductsActivity";

    /**
     * A null result or a result without items leaves the list with no adapter, so no rows appear.
     */
    public void bindProducts(Object result) {
        JSONObject categories = (JSONObject) result;
        JSONArray items;
        if (categories != null) {
            items = (JSONArray) categories.get("items");
        } else {
            items = null;
        }
        ListView catalogListView = (ListView) findViewById(R.id.products_listview);
        if (items!=null) {
            catalogListView.setAdapter(new CategoriesAdapter(this, items));
        }
    }

    @Override
    public void downloadJSON() {
        String url = getIntent().getStringExtra("url");
        // The task is created even without a url, but it runs only when one is given.
        MyTaskGet myGetTask = new MyTaskGet(this, "ProductsActivity");
        if (url != null) {
            myGetTask.execute(url);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);
        downloadJSON();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }
}
