/*
 * Dispatches each incoming message to DownloadRastrMapService by its what code. One code shuts the
 * service down, one asks it to post a notification, and one stores the client's reply Messenger;
 * other codes are ignored.
 */
package com.beldario.appid1507.map_module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/** Handler of incoming messages from clients. */
final class DownloadRastrMapServiceHandler extends Handler {
    
	final DownloadRastrMapService service;
	
    /**
     * Without a looper argument, the handler binds to the looper of the thread that creates it.
     */
    public DownloadRastrMapServiceHandler(DownloadRastrMapService context) {
    	this.service = context;
    }
    public DownloadRastrMapServiceHandler(DownloadRastrMapService context, Looper looper) {
        super(looper);
        this.service = context;
    }

    @Override
    public void handleMessage(Message msg) {
    	if(msg.what == 6544){ // shut the service down
    		service.onShutdown();
    		service.stopForeground(true);
            // stopSelf with a start id stops the service only if that id belongs to its latest
            // start request, so arg1 must carry the id.
            service.stopSelf(msg.arg1);
    	} else if(msg.what == 5465){
    		service.sendNotification();
    	} else if(msg.what == 7987){ // a client hands over its messenger
            // The Messenger is read from the data bundle under "receiver" and replaces any earlier
            // one.
            service.clientMessenger = (Messenger)msg.getData().getParcelable("receiver");
    	}
    }
}
