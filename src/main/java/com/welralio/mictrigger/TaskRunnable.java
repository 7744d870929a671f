package com.welralio.mictrigger;

public final class TaskRunnable implements Runnable {

    public final int mode;
    public final Object obj;
    public final Object obj2;


    /**
     * Argument order is (obj, mode, obj2), unlike ScheduledTask(host, mode).
     */
    public TaskRunnable(Object obj, int mode, Object obj2) {
        this.mode = mode;
        this.obj = obj;
        this.obj2 = obj2;
    }


    @Override
    public void run() {
        switch ( mode ) {
        case 0: {
            BaseActivity activity 
                = (BaseActivity)obj;

            DVOBSws.ObsAddress ha 
                = (DVOBSws.ObsAddress)obj2;

            // Replaces any existing anmClient with a new loader for the given address.
            activity.obsClient
                = new ObsController
                (ha.host,ha.port,ha.password
                 ,activity.obsCallback);
            break; }

        case 1: {
            KeyHotkeyManager manager = (KeyHotkeyManager)obj; 
            String cmd = (String)obj2;

            ObsController sl = manager.client;
            // Commands run only on a connected client. Null or unknown command names do nothing.
            if (  sl != null  && sl.connected  ) {
                synchronized ( sl ) {
                    if ( cmd != null ) {
                        if ( cmd.equals("ToggleStream") ) {
                            sl.controlStream(true,true);
                        }
                        else if ( cmd.equals("StartStream") ) {
                            sl.controlStream(true,false);
                        }
                        else if ( cmd.equals("StopStream") ) {
                            sl.controlStream(false,true);
                        }
                        else if ( cmd.equals("ToggleRecord") ) {
                            sl.controlRecord(true,true);
                        }
                        else if ( cmd.equals("PauseRecord") ) {
                            sl.controlRecord(false,false);
                        }
                        else if ( cmd.equals("Screenshot") ) {
                            // Locking sl again is harmless; Java monitors are reentrant.
                            synchronized ( sl ) {
                                sl.remoteController.triggerHotkeyByName
                                    ("OBSBasic.Screenshot"
                                     ,new ChainedResponseConsumer(1,"OBSBasic.Screenshot"));
                            }
                        }
                    }
                }
            }
            break; }

        }
    }

}
