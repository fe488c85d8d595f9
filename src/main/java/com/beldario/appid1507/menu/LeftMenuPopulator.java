/*
 * Fills the activity's left drawer list from the LeftMenu table, ordered by button_index, and
 * styles it with a fixed dark background and one-pixel grey dividers. The loaded rows are cached
 * in menuItems, so later calls on the same populator reuse them without reading the table again.
 */
package com.beldario.appid1507.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.widget.ListView;

import com.beldario.appid1507.R;
import com.beldario.appid1507.database.LeftMenu;
import com.beldario.appid1507.helper.Settings;

import java.util.HashMap;

public class LeftMenuPopulator {

    public SparseArray<HashMap<String, String>> menuItems;

    public LeftMenuPopulator() {

    }

    public void populateMenu(final Context context) {
        // The context must be an Activity, since it is cast here. Without a left_drawer view, the
        // method does nothing.
        ListView listView = (ListView) ((Activity) context).findViewById(R.id.left_drawer);
        if (listView != null) {
            LeftMenu leftMenu = new LeftMenu(
                    context,
                    new Settings().getDbFileName(context)
            );
            // An adapter is set only when the table exists and holds at least one row. The
            // database is closed in every case, and the styling below is applied even when there
            // are no rows.
            if (leftMenu.isTableExists()) {
                if (menuItems == null) {
                    menuItems = leftMenu
                            .select(new String[]{
                                    "item_name",
                                    "item_type",
                                    "item_url",
                                    "button_id"
                            }, "button_index ASC");
                }
                if (menuItems != null && menuItems.size() != 0) {
                    listView.setAdapter(new LeftMenuAdapter(context, menuItems));
                }
            }
            leftMenu.closeDatabase();
            // Fixed opaque colour given as alpha 255 and RGB 48, 58, 65.
            listView.setBackgroundColor(Color.argb(255, 48, 58, 65));
            listView.setDivider(new ColorDrawable(Color.GRAY));
            listView.setDividerHeight(1);
        }
    }
}
