/*
 * Declares two callbacks, downloadJSON and onResume, for implementing activities.
 */
package com.beldario.appid1507.helper;

public interface ActivityInterface {

	public void downloadJSON();
	
	public void onResume();
}
