package com.beldario.appid1507.helper;

import android.content.DialogInterface;

import com.beldario.appid1507.start.StartActivity;

/**
 * OK button of the database no-space alert. It unregisters the start screen's download receiver
 * before finishing the activity.
 */
class DownloadHelper$4 implements DialogInterface.OnClickListener{
	
	final DownloadHelper helper;	
	
	DownloadHelper$4(DownloadHelper helper){
    	this.helper = helper;
    }
	
	@Override
    public void onClick(DialogInterface dialog, int id) {
    	if(helper.activity instanceof StartActivity){
    		helper.activity.unregisterReceiver(((StartActivity) helper.activity).downloadReceiver);
    	}
    	helper.activity.finish();
    }
}
