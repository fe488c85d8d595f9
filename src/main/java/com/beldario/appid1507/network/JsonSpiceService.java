/*
 * Spice service that caches results as strings in files. It builds a CacheManager holding one
 * in-file string persister tied to the application, and runs requests on a fixed number of
 * threads.
 */
package com.beldario.appid1507.network;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.string.InFileStringObjectPersister;
import com.octo.android.robospice.SpiceService;

public class JsonSpiceService extends SpiceService {

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cm = new CacheManager();
		InFileStringObjectPersister objectPersister = new InFileStringObjectPersister(application);
		cm.addPersister(objectPersister);
		return cm;
	}


    @Override
    public int getThreadCount() {
        // Three worker threads, so up to three requests can execute at the same time.
        return 3;
    }
}
