package com.beldario.appid1507.helper;

import android.content.DialogInterface;

/**
 * OK button of the no-space alert. Closing the dialog is all it does.
 */
class DownloadHelper$3 implements DialogInterface.OnClickListener{
	
	final DownloadHelper helper;	
	
	DownloadHelper$3(DownloadHelper helper){
		this.helper = helper;	
	}
	
	@Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
