/*
 * Wires a cart row's remove icon so that a tap deletes every orders row with that product id,
 * updates the basket count on Honeycomb and later, and has the hosting BusketActivity refresh its
 * adapter.
 */
package com.beldario.appid1507.cart_module;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.beldario.appid1507.database.Orders;
import com.beldario.appid1507.helper.Settings;
import com.beldario.appid1507.menu.BasketButton;

public class DeleteButton {

    final String tag = "DeleteButton";

    public DeleteButton(final Context context, ImageView button, final String product_id) {

        button.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteProduct(context, product_id);
             }
        });
    }

    // удаляем товар из базы данных и уведомляем об этом адаптер
    final void deleteProduct(Context context, String product_id) {
        Log.d(tag, "try to delete " + product_id);
        Orders db = new Orders(context, new Settings().getDbFileName(context));
        db.delete("product_id=?", new String[] {product_id});
        // On versions before Honeycomb the basket count is not updated here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            BasketButton.updateCount(context);
        }
        // The context must be a BusketActivity, or this cast throws ClassCastException.
        BusketActivity activity = ((BusketActivity)context);
        activity.refreshAdapter();
    }

}
