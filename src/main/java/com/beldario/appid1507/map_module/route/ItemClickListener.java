/*
 * Opens the contact page of a tapped route point, passing its id and map id taken from the row's
 * data map.
 */
package com.beldario.appid1507.map_module.route;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1507.map_module.contact_page.RouteContactActivity;

import java.util.HashMap;

/**
 * Слушатель нажатия на чекпоинт
 */
class ItemClickListener implements View.OnClickListener {
    final RouteItemsAdapter adapter;
    final HashMap item;

    ItemClickListener(RouteItemsAdapter adapter, HashMap singleRoute) {
        this.adapter = adapter;
        this.item = singleRoute;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(adapter.context, RouteContactActivity.class);
        // Integer.valueOf throws NumberFormatException unless the stored id is a decimal integer
        // string, so the extra always arrives as an Integer.
        i.putExtra("id", Integer.valueOf((String) item.get("id")));
        i.putExtra("map_id", (String) item.get("map_id"));
        adapter.context.startActivity(i);
    }
}
