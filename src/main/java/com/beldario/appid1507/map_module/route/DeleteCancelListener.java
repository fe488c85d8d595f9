/*
 * Handles the Cancel button of the delete-point dialog: clicking it changes nothing, and the
 * dialog closes on its own.
 */
package com.beldario.appid1507.map_module.route;

import android.content.DialogInterface;

/**
 * Отмена удаления точки маршрута
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    final LongClickListener longClick;

    DeleteCancelListener(LongClickListener longClick) {
        this.longClick = longClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
