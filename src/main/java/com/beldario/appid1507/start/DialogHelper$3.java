/*
 * Click listener that first dismisses the helper's dialog field and then saves the captured string
 * through the owner's saveString under the owner's key; the clicked button is ignored.
 */
package com.beldario.appid1507.start;

import android.content.DialogInterface;

    class DialogHelper$3 implements DialogInterface.OnClickListener {
        final DialogHelper dialogHelper;
        final String value;

        DialogHelper$3(DialogHelper helper, String s) {
            super();
            dialogHelper = helper;
            value = s;
        }

        public void onClick(DialogInterface di, int which) {
            dialogHelper.dialog.dismiss();
            dialogHelper.owner.saveString(dialogHelper.owner.key, value);
        }
    }
