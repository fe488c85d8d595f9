package com.beldario.appid1507.map_module.contact_page;

import android.view.View;

/**
 * Same action as the other license listener: both just call showLicenseDialog.
 */
class ContactPageFragment$9 implements View.OnClickListener {
   final ContactPageFragment fragment;

   ContactPageFragment$9(ContactPageFragment fragmentisi) {
      this.fragment = fragmentisi;
   }

   @Override
   public void onClick(View v) {
      this.fragment.showLicenseDialog();
   }
}
