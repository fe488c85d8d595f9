/*
 * On the dialog's confirm button, logs an analytics event, then opens a system chooser for any
 * image content, started for a result with request code 799 on the host activity.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.analytics.tracking.android.MapBuilder;

class AddPhotoConfirmListener implements DialogInterface.OnClickListener {
   final ContactPageFragment fragment;

   AddPhotoConfirmListener(ContactPageFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.fragment.tracker.send(MapBuilder.createEvent("contact page", "photo", "add photo press", null).build());
      // The intent carries no id, so the object's server id is stored on the activity before the
      // chooser opens.
      this.fragment.activity.pictureTarget = this.fragment.serverId;
      Intent intent = new Intent();
      intent.setType("image/*");
      intent.setAction(Intent.ACTION_GET_CONTENT);
      this.fragment.activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 799);
   }
}
