/*
 * Dialog button listener that runs no code when pressed, so the press has only whatever effect the
 * dialog itself applies; the fragment is kept but not read.
 */
package com.beldario.appid1507.map_module.contact_page;

import android.content.DialogInterface;

class AddPhotoCancelListener implements DialogInterface.OnClickListener {
   final ContactPageFragment fragment;

   AddPhotoCancelListener(ContactPageFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
