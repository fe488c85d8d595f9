/*
 * Shares the current place as plain text through ACTION_SEND, after recording an analytics event.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class ShareClickListener implements View.OnClickListener {
   final ContactPageFragment fragment;

   ShareClickListener(ContactPageFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      // The event is sent before the intent is built, so every press is counted even if no app
      // takes the text.
      this.fragment.tracker.send(MapBuilder.createEvent("contact page", "share press", "share press", null).build());
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      // Shared text has the form name (latitude, longitude), for example "Cafe (52.1, 4.3)", built
      // from the entry at position in activity.pages.
      shareIntent.putExtra(Intent.EXTRA_TEXT,
            this.fragment.activity.pages[this.fragment.position].data.get("name") + " ("
            + this.fragment.activity.pages[this.fragment.position].data.get("latitude") + ", "
            + this.fragment.activity.pages[this.fragment.position].data.get("longitude") + ")");
      // The text/plain type limits the receivers to apps that accept plain text.
      shareIntent.setType("text/plain");
      this.fragment.activity.startActivity(shareIntent);
   }
}
