package com.beldario.appid1507.helper;

public  interface CustomMultipartEntity$ProgressListener {
	/**
	 * Receives the cumulative number of bytes written so far, not a delta.
	 */
	void transferred(long num);
}
