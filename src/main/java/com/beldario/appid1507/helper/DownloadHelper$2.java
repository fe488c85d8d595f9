package com.beldario.appid1507.helper;

import android.content.DialogInterface;

import com.beldario.appid1507.map_module.BaseMapActivity;

/**
 * Cancel button of the no-Wi-Fi dialog. Nothing is queued; a map screen rechecks its offline map
 * status.
 */
class DownloadHelper$2 implements DialogInterface.OnClickListener{
	
	final DownloadHelper helper;	
	
	DownloadHelper$2(DownloadHelper helper){
		this.helper = helper;	
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {            
		if(helper.activity instanceof BaseMapActivity){
    		BaseMapActivity baseMapActivity = (BaseMapActivity) helper.activity;
    		baseMapActivity.checkOfflineMapStatus();
    	}            
    }
}
