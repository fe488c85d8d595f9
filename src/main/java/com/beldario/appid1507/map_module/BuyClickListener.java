/*
 * Forwards a click on the buy button, which RasterMapFragment wires to it, to onBuyClicked on the
 * host activity's billing helper.
 */
package com.beldario.appid1507.map_module;

import android.view.View;

class BuyClickListener implements View.OnClickListener {
    final RasterMapFragment fragment;

    BuyClickListener(RasterMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.host.billingHelper.onBuyClicked();
    }
}
