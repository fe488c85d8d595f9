/*
 * Click listener that ignores which button was pressed and only calls reload on the helper's
 * owner.
 */
package com.beldario.appid1507.start;

import android.content.DialogInterface;

    class DialogHelper$2 implements DialogInterface.OnClickListener {
        final DialogHelper helper;

        DialogHelper$2(DialogHelper helper) {
            super();
            this.helper = helper;
        }

        public void onClick(DialogInterface di, int which) {
            helper.owner.reload();
        }
    }
