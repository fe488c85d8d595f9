/*
 * Handles a click on a route point row's down arrow: it tints the row lavender, then moves the
 * point one place down after a delay.
 */
package com.beldario.appid1507.map_module.route;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.beldario.appid1507.R;

/**
 * Слушатель нажатия на стрелку для переноса элемента вниз
 */
class DownClickListener implements View.OnClickListener {
    final RouteItemsAdapter adapter;
    final LinearLayout layout;
    /**
     * Holds the point's my_order value from getView, which MoveDownTask uses as its stack index.
     */
    final int position;

    DownClickListener(RouteItemsAdapter adapter, LinearLayout layout, int position) {
        this.adapter = adapter;
        this.layout = layout;
        this.position = position;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        layout.setBackgroundColor(adapter.context.getResources().getColor(R.color.Lavender));
        // The swap runs 1000 ms after the tint, on the thread that ran onClick, because the
        // Handler binds to that thread's looper.
        new Handler().postDelayed(new MoveDownTask(this), 1000);
    }
}
