/*
 * Holds one invitation row's views; InvitationAdapter.getView fills it on every bind and its click
 * handlers reuse it.
 */
package com.beldario.appid1507.invitation;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class InvitationViewHolder {
    TextView titleText, nameText, typeText, codeText;
    ImageView image, icon, saveIcon;
    LinearLayout enlargeLayout, phoneLayout, saveLayout, siteLayout, aboutLayout, aboutTopLayout;
}
