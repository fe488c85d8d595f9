/*
 * Restores a row's normal clickable background after getView has flashed it lavender;
 * RouteItemsAdapter posts this task with a 1000 ms delay.
 */
package com.beldario.appid1507.map_module.route;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.LinearLayout;

import com.beldario.appid1507.R;

/**
 * Задача для сброса затемнения на чекпоинте
 * Используется в {@link RouteItemsAdapter} при изменении полож.
 */
class HighlightResetTask implements Runnable {
    final RouteItemsAdapter adapter;
    final LinearLayout layout;

    HighlightResetTask(RouteItemsAdapter adapter, LinearLayout layout) {
        this.adapter = adapter;
        this.layout = layout;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        // setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));

        } else {
            layout.setBackgroundDrawable(adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));
        }
    }
}
