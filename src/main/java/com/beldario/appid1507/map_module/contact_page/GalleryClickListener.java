/*
 * Launches the map gallery activity, handing over the fragment's four picture arrays as intent
 * extras so the gallery can show each picture with its author, name and license.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1507.map_module.MapGalleryActivity;

class GalleryClickListener implements View.OnClickListener {
   final ContactPageFragment fragment;

   GalleryClickListener(ContactPageFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      Intent galleryIntent = new Intent(this.fragment.activity, MapGalleryActivity.class);
      galleryIntent.putExtra("pics_urls", this.fragment.pictureUrls);
      galleryIntent.putExtra("pics_authors", this.fragment.authors);
      // The names extra is filled from picLinks.
      galleryIntent.putExtra("pics_names", this.fragment.picLinks);
      galleryIntent.putExtra("pics_licenses", this.fragment.pictureLicenses);
      this.fragment.activity.startActivity(galleryIntent);
   }
}
