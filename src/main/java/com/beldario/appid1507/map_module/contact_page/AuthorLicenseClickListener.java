/*
 * Click listener that opens the fragment's license dialog, the same call
 * DescriptionLicenseClickListener makes.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.view.View;

class AuthorLicenseClickListener implements View.OnClickListener {
   final ContactPageFragment fragment;

   AuthorLicenseClickListener(ContactPageFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      this.fragment.showLicenseDialog();
   }
}
