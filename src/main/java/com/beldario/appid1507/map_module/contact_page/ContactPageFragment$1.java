package com.beldario.appid1507.map_module.contact_page;

import android.content.DialogInterface;

/**
 * No action on press. The dialog's own default button behaviour applies unchanged.
 */
class ContactPageFragment$1 implements DialogInterface.OnClickListener {
   final ContactPageFragment fragment;

   ContactPageFragment$1(ContactPageFragment fragmentisi) {
      this.fragment = fragmentisi;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
