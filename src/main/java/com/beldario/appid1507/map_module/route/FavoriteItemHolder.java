/*
 * Holds the six views of one favourite point row so getView can fill them.
 */
package com.beldario.appid1507.map_module.route;

import android.widget.ImageView;
import android.widget.TextView;

class FavoriteItemHolder {

    TextView title;
    TextView distance;
    TextView type;
    TextView addButton;
    TextView routeNumber;
    ImageView icon;

}
