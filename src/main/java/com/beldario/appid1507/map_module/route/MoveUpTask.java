/*
 * Mirrors the move-down task: it swaps a route point with the previous one, saves the order and
 * updates the map. UpClickListener posts it only when the position is above 0.
 */
package com.beldario.appid1507.map_module.route;

import android.util.Log;

/**
 * Задача для смещения элемента вверх
 * Используется в {@link UpClickListener}
 */
class MoveUpTask implements Runnable {
    final UpClickListener upClick;

    MoveUpTask(UpClickListener upClick) {
        this.upClick = upClick;
    }

    @Override
    public void run() {

        upClick.adapter.highlightOrder = upClick.position - 1;

        Log.d(upClick.adapter.logTag, "orderChanged= " + upClick.adapter.highlightOrder);
        Log.d(upClick.adapter.logTag, "currentOrder= " + upClick.position);
        upClick.adapter.loadStack();
        Log.d(upClick.adapter.logTag, "stack.length= " + upClick.adapter.stack.length);

        // Indexes position - 1, so position must be at least 1; for example, [a,b,c] with position
        // 2 becomes [a,c,b].
        String buff = upClick.adapter.stack[upClick.position - 1];

        upClick.adapter.stack[upClick.position - 1] = upClick.adapter.stack[upClick.position];
        upClick.adapter.stack[upClick.position] = buff;
        upClick.adapter.saveOrder();

        ((RouteMapActivity) upClick.adapter.context).updateRoute();
    }
}
