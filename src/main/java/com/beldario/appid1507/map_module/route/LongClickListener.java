/*
 * Handles a long press on a route point by asking for confirmation before deleting it; the
 * dialog's OK and Cancel buttons get listeners that hold this object.
 */
package com.beldario.appid1507.map_module.route;

import android.app.AlertDialog;
import android.view.View;

import com.beldario.appid1507.R;

/**
 * Слушатель долгого нажатия на чекпоинт
 */
class LongClickListener implements View.OnLongClickListener {
    final RouteItemsAdapter adapter;
    /**
     * The point's my_order value, which DeleteConfirmListener reads as its stack index.
     */
    final int position;

    LongClickListener(RouteItemsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {

        AlertDialog.Builder ad = new AlertDialog.Builder(adapter.context);
        ad.setMessage(adapter.context.getString(R.string.default_delete) + "?");
        ad.setPositiveButton(adapter.context.getString(R.string.default_ok), new DeleteConfirmListener(this));
        ad.setNegativeButton(adapter.context.getString(R.string.default_cancel), new DeleteCancelListener(this));
        ad.show();
        // Returning true consumes the long press, so the row's ordinary click does not fire as
        // well.
        return true;
    }
}
