/*
 * Opens MapActivity on the place at the fragment's position after recording an analytics event. It
 * passes the place's ids and user_point, chooses online or offline map from two stored
 * preferences, and always asks for centring.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.map_module.MapActivity;

class ShowOnMapClickListener implements View.OnClickListener {
   final ContactPageFragment fragment;

   ShowOnMapClickListener(ContactPageFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      this.fragment.tracker.send(MapBuilder.createEvent("contact page", "routing", "show on map press", null).build());
      // A debug log of the user_point value before it is passed on.
      Log.d("ContactPageFragment", "user_point= " + this.fragment.activity.pages[this.fragment.position].data.get("user_point"));
      Intent mapIntent = new Intent(this.fragment.activity, MapActivity.class);
      // All three extras come from the entry at position in activity.pages.
      mapIntent.putExtra("server_id", this.fragment.activity.pages[this.fragment.position].data.get("server_id"));
      // The map_id value travels under the key url.
      mapIntent.putExtra("url", this.fragment.activity.pages[this.fragment.position].data.get("map_id"));
      mapIntent.putExtra("user_point", this.fragment.activity.pages[this.fragment.position].data.get("user_point"));
      // The offline map is used when offlineMapAccess is 1 or is_offline_map_paid is "0". For
      // example, access 0 with paid "1" gives online_map, and access 1 with paid "1" stays
      // offline_map.
      String trigger = "offline_map";
      int offlineMapAccess = this.fragment.preferences.loadIntPreferences("offline_map_access");
      String isOfflineMapPaid = this.fragment.preferences.loadStringPreferences("is_offline_map_paid");
      if(offlineMapAccess != 1 && !isOfflineMapPaid.equals("0")) {
         trigger = "online_map";
      }

      mapIntent.putExtra("map_trigger", trigger);
      mapIntent.putExtra("is_need_map_center", true);
      mapIntent.setFlags(1048576);
      // Started from the fragment rather than the activity; no result is expected.
      this.fragment.startActivity(mapIntent);
   }
}
