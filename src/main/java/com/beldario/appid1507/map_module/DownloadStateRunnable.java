/*
 * Calls updateDownloadState on the fragment when run; DownloadReceiver posts it five seconds after
 * a successful download.
 */
package com.beldario.appid1507.map_module;

class DownloadStateRunnable implements Runnable {
    final DownloadReceiver owner;

    DownloadStateRunnable(DownloadReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.updateDownloadState();
    }
}
