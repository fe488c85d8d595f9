/*
 * Records one negative rating for the contact page's object. It marks the fragment as rated, saves
 * that flag under a key built from the server id, shows the increased minus count, updates the
 * local marker row when markers exist, and posts the vote to the server.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.content.ContentValues;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1507.database.MarkersTable;
import com.beldario.appid1507.helper.MyTaskPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class RatingBadClickListener implements View.OnClickListener {
   final ContactPageFragment fragment;

   RatingBadClickListener(ContactPageFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      // An object can be rated only once
      if(this.fragment.ratedState == 0) {
         this.fragment.tracker.send(MapBuilder.createEvent("contact page", "rating", "add bad", null).build());
         // -1 marks a bad vote; any non-zero state blocks both rating listeners, so each object
         // can be voted once.
         this.fragment.ratedState = -1;
         this.fragment.preferences.saveIntPreferences("contact_page_fragment_is_rated" + this.fragment.serverId, -1);
         if(this.fragment.activity.markersCount > 0) {
            // Shows the cached count plus one, e.g. ratingMinus 4 displays and stores 5, while the
            // field itself stays 4.
            this.fragment.ratingBadView.setText(String.valueOf(this.fragment.ratingMinus + 1));
            MarkersTable mt = new MarkersTable(this.fragment.activity, this.fragment.activity.mainDbFileName);
            ContentValues args = new ContentValues();
            args.put("ratingMinus", Integer.valueOf(this.fragment.ratingMinus + 1));
            mt.update(args, "server_id=?", new String[]{this.fragment.serverId});
            mt.closeDatabase();
            this.fragment.activity.refreshMarkers();
         } else {
            // With no markers loaded the local table is skipped and the count is shown as 1.
            this.fragment.ratingBadView.setText("1");
         }

         List pairs = new ArrayList<>();
         pairs.add(new BasicNameValuePair("type", "rating"));
         pairs.add(new BasicNameValuePair("add", "-1"));
         pairs.add(new BasicNameValuePair("server_id", this.fragment.serverId));
         // The server receives -1 whether or not the local row was updated.
         new MyTaskPost(this.fragment.activity, "add_rating_to_object", pairs, null).execute(new String[]{"http://maps.example/map/api/saveDataFromApp"});
      }

   }
}
