package com.welralio.mictrigger;

/**
 * Connects to the given address and stores the new loader in connectionStatus, with a
 * ConnectionTestCallback that reports to obj1 and obj3.
 */
public final class StreamStarter implements Runnable {

    public final MainFragment obj1;
    public final DVOBSws.ObsAddress obj2;
    public final DVOBSws obj3;


    public StreamStarter
    (MainFragment obj1, DVOBSws.ObsAddress obj2, DVOBSws obj3) 
    {
        this.obj1 = obj1;
        this.obj2 = obj2;
        this.obj3 = obj3;
    }


    @Override
    public void run() {
        MainFragment client 
            = obj1;

        DVOBSws.ObsAddress sysdir 
            = obj2;

        DVOBSws oview 
            = obj3;

        client.connectionStatus
            = new ObsController
            (sysdir.host,sysdir.port,sysdir.password
             ,new ConnectionTestCallback
             (client,oview));
    }

}
