/*
 * Dispatches each incoming message to DownloadVectorMapService by its what code: shut down, post a
 * notification, or store the client's reply Messenger. Any other code is ignored.
 */
package com.beldario.appid1507.map_module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/** Handler of incoming messages from clients. */
final class DownloadVectorMapServiceHandler extends Handler {

	final DownloadVectorMapService service;
	
	public DownloadVectorMapServiceHandler(DownloadVectorMapService context) {
		this.service = context;
	}
	public DownloadVectorMapServiceHandler(DownloadVectorMapService context, Looper looper) {
		super(looper);
		this.service = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 6544){ // shut the service down
			service.onShutdown();
			service.stopForeground(true);
			// The service stops only if arg1 matches its latest start id.
			service.stopSelf(msg.arg1);
		} else if(msg.what == 5465){
			service.sendNotification();
		} else if(msg.what == 7987){ // a client hands over its messenger
			// The Messenger under "receiver" replaces any earlier one.
			service.clientMessenger = (Messenger)msg.getData().getParcelable("receiver");
		}
	}
}
