/*
 * Opens AddReviewActivity for the fragment's serverId after sending an analytics event. The three
 * log lines trace how far the click got.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.map_module.AddReviewActivity;

class AddReviewClickListener implements View.OnClickListener {
   final ContactPageFragment fragment;

   AddReviewClickListener(ContactPageFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      Log.d("ContactPageFragment", "Click A");
      this.fragment.tracker.send(MapBuilder.createEvent("contact page", "review", "add review press", null).build());
      Log.d("ContactPageFragment", "Click B");
      Intent addReviewIntent = new Intent(this.fragment.activity, AddReviewActivity.class);
      // The activity receives the place's id under the key server_id.
      addReviewIntent.putExtra("server_id", this.fragment.serverId);
      Log.d("ContactPageFragment", "Click C = " + this.fragment.serverId);
      // Started from the fragment rather than the activity, so the result comes back to the
      // fragment's own result handler with code 1846.
      this.fragment.startActivityForResult(addReviewIntent, 1846);
   }
}
