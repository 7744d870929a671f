package com.welralio.mictrigger;

/**
 * Connects to the given address and stores the new loader in testClient, with a
 * ConnectionTestCallback that reports to fragment and settingsView.
 */
public final class ObsConnectRunnable implements Runnable {

    public final MainFragment fragment;
    public final DVOBSws.ObsAddress address;
    public final DVOBSws settingsView;


    public ObsConnectRunnable
    (MainFragment fragment, DVOBSws.ObsAddress address, DVOBSws settingsView) 
    {
        this.fragment = fragment;
        this.address = address;
        this.settingsView = settingsView;
    }


    @Override
    public void run() {
        fragment.testClient
            = new ObsController
            (address.host,address.port,address.password
             ,new ConnectionTestCallback
             (fragment,settingsView));
    }

}
