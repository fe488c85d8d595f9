/*
 * Click listener that stores the captured string through the helper's owner, calling saveString
 * with the owner's key field; the dialog and button index passed in are ignored.
 */
package com.beldario.appid1507.start;

import android.content.DialogInterface;

    class DialogHelper$1 implements DialogInterface.OnClickListener {
        final DialogHelper dialogHelper;
        final String value;

        DialogHelper$1(DialogHelper helper, String s) {
            super();
            dialogHelper = helper;
            value = s;
        }

        public void onClick(DialogInterface di, int which) {
            dialogHelper.owner.saveString(dialogHelper.owner.key, value);
        }
    }
