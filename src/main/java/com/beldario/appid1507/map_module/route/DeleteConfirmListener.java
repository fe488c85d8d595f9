/*
 * Deletes the long-pressed route point after the user confirms. It removes the point's database
 * row, drops its id from the adapter's ordered id stack, rewrites the remaining points' order, and
 * then refreshes the list and the map.
 */
package com.beldario.appid1507.map_module.route;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Подтверждение удаления точки маршрута
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final LongClickListener longClick;

    DeleteConfirmListener(LongClickListener longClick) {
        this.longClick = longClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rebuilds the stack from the adapter's rows if it is missing or empty, because the stack
        // is indexed by the point's order below.
        if (longClick.adapter.stack == null || longClick.adapter.stack.length == 0) {
            longClick.adapter.loadStack();
        }
        longClick.adapter.deleteRoute(longClick.adapter.stack[longClick.position]);
        // The new array is one entry shorter, so exactly one stack entry must match the deleted
        // id; for example, [a,b,c] with position 1 gives [a,c].
        String[] newStack = new String[longClick.adapter.stack.length - 1];
        int c = 0;

        for (int i = 0; i < longClick.adapter.stack.length; i++) {
            String value = longClick.adapter.stack[i];
            Log.d(longClick.adapter.logTag, "i= " + i);
            Log.d(longClick.adapter.logTag, "value= " + value);
            if (!value.equals(longClick.adapter.stack[longClick.position])) {

                Log.d(longClick.adapter.logTag, "new i= " + i);
                Log.d(longClick.adapter.logTag, "new value= " + value);
                newStack[c] = value;
                c++;
            }
        }
        // saveOrder writes my_order 0 to n-2 for the remaining points and reloads the rows from
        // the activity, so the following loadStack reflects the refreshed data.
        longClick.adapter.stack = newStack;
        longClick.adapter.saveOrder();
        longClick.adapter.loadStack();
        ((RouteMapActivity) longClick.adapter.context).updateRoute();
    }
}
