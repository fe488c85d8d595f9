/*
 * Click listener that dismisses the helper's dialog field and then calls the helper's closeDialog,
 * in that order, whichever button fired.
 */
package com.beldario.appid1507.start;

import android.content.DialogInterface;

    class DialogHelper$4 implements DialogInterface.OnClickListener {
        final DialogHelper helper;

        DialogHelper$4(DialogHelper helper) {
            super();
            this.helper = helper;
        }

        public void onClick(DialogInterface di, int which) {
            helper.dialog.dismiss();
            helper.closeDialog();
        }
    }
