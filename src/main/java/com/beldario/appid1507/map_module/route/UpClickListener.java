/*
 * Handles a click on a route point row's up arrow: it tints the row lavender and, unless the point
 * is first, moves it one place up after 1000 ms.
 */
package com.beldario.appid1507.map_module.route;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.beldario.appid1507.R;

/**
 * Слушатель нажатия на стрелку для переноса элемента вверх
 */
class UpClickListener implements View.OnClickListener {
    final RouteItemsAdapter adapter;
    final LinearLayout layout;
    final int position;

    UpClickListener(RouteItemsAdapter adapter, LinearLayout layout, int position) {
        this.adapter = adapter;
        this.layout = layout;
        this.position = position;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        layout.setBackgroundColor(adapter.context.getResources().getColor(R.color.Lavender));
        // Posts the task only for a position above 0, because MoveUpTask reads the stack at
        // position - 1.
        if (position > 0) {
            new Handler().postDelayed(new MoveUpTask(this), 1000);
        }
    }
}
