/*
 * Swaps a route point with the next one in the adapter's id stack, saves the new order and redraws
 * the list and the map; DownClickListener posts this task after tinting the row.
 */
package com.beldario.appid1507.map_module.route;

import android.annotation.SuppressLint;
import android.os.Build;

import com.beldario.appid1507.R;

/**
 * Задача для смещения чекпоинта вниз
 * Используется в {@link DownClickListener}
 */
class MoveDownTask implements Runnable {
    final DownClickListener downClick;

    MoveDownTask(DownClickListener downClick) {
        this.downClick = downClick;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        // Does nothing for the last point, which has no next point to swap with.
        if (downClick.position + 1 < downClick.adapter.stack.length) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                downClick.layout.setBackground(downClick.adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));

            } else {
                downClick.layout.setBackgroundDrawable(downClick.adapter.context.getResources().getDrawable(R.drawable.background_block_clickable));
            }

            // Marks the destination order so that getView flashes the moved row once more when the
            // list redraws.
            downClick.adapter.highlightOrder = downClick.position + 1;
            downClick.adapter.loadStack();


            // For example, stack [a,b,c] with position 0 becomes [b,a,c]; saveOrder then writes
            // my_order b=0, a=1, c=2 and refreshes the rows.
            String buff = downClick.adapter.stack[downClick.position + 1];
            downClick.adapter.stack[downClick.position + 1] = downClick.adapter.stack[downClick.position];
            downClick.adapter.stack[downClick.position] = buff;
            downClick.adapter.saveOrder();
            ((RouteMapActivity) downClick.adapter.context).updateRoute();
        }
    }
}
