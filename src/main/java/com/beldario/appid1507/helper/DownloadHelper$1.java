package com.beldario.appid1507.helper;

import android.content.DialogInterface;

/**
 * Confirm button of the no-Wi-Fi dialog. It downloads over any network and then hooks the progress
 * display into the current screen.
 */
class DownloadHelper$1 implements DialogInterface.OnClickListener{
	
	final DownloadHelper helper;	
	
	final float fileDataSize;
	final String fileUrl, fileName;
	final int objectType;
	
	/**<b>float fileDataSize</b> - file size in bytes;<br>
	 * <b>String fileUrl</b> - vectorFilePath;<br> 
	 * <b>String fileName</b> - vectorFileName;<br>
	 * <b>int objectType</b> - VECTOR_MAP or RASTER_MAP or DB.<br>
	 */
	DownloadHelper$1(DownloadHelper helper, float fileDataSize, String fileUrl, String fileName, int objectType){
		this.helper = helper;	
		
		this.fileDataSize = fileDataSize;
		this.fileUrl = fileUrl;
		this.fileName = fileName;
		this.objectType = objectType;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int id) {		 
    	// Passing false lifts the Wi-Fi-only limit because the user agreed.
    	helper.startDownload(fileDataSize, fileUrl, fileName, false, objectType);
		helper.registerProgressForMapButton();
		helper.registerFragmentForRightDrawer();
    }
}
