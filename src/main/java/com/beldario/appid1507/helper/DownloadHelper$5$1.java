package com.beldario.appid1507.helper;

/**
 * Runs on the UI thread. Null views are skipped, and nothing changes once downloaded and total
 * bytes are equal, so the views keep the last partial value.
 */
class DownloadHelper$5$1 implements Runnable {
	
	final DownloadHelper$5 task;	
	
	final int bytesDownloaded;
	final int bytesTotal;
	final int progress;
	
	DownloadHelper$5$1(DownloadHelper$5 task, int bytesDownloaded, int bytesTotal, int progress){
		this.task = task;	
		this.bytesDownloaded = bytesDownloaded;
		this.bytesTotal = bytesTotal;
		this.progress = progress;		
	}
	
	public void run() {
		if(task.button != null && bytesDownloaded != bytesTotal){
			task.button.setType("cancel", progress);		
		}
		if(task.progressBar != null && bytesDownloaded != bytesTotal){						    		
			task.progressBar.setProgress(progress);
    	}
		if(task.textProgress != null && bytesDownloaded != bytesTotal){	
			task.textProgress.setText(progress + "%");							    		
    	}
	}
}
