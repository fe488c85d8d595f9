package com.beldario.appid1507.network;

import android.app.Application;

import com.octo.android.robospice.c.a.a_2;
import com.octo.android.robospice.c.b_2;
import com.octo.android.robospice.e_2;

public class JsonSpiceService extends e_2 {

	@Override
	public b_2 createCacheManager(Application application) throws a_2 {
		b_2 cm = new b_2();
		com.octo.android.robospice.c.f.a_2 objectPersister = new com.octo.android.robospice.c.f.a_2(application);
		cm.a(objectPersister);
		return cm;
	}


    @Override
    public int getThreadCount() {
        // Three worker threads, so up to three requests can be processed at once.
        return 3;
    }
}
