package com.beldario.appid1507.network;

/**
 * Declares two no-argument lifecycle hooks, onStart and onStop, for implementers to supply.
 */
public interface RobospiceInterface {

    public void onStart();

    public void onStop();

}
