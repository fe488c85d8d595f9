/*
 * Holds the four views of one downloadable route row so getView can fill them.
 */
package com.beldario.appid1507.map_module.route;

import android.widget.Button;
import android.widget.TextView;

class DownloadItemHolder {

    TextView title;
    TextView description;
    TextView count;
    Button openButton;

}
