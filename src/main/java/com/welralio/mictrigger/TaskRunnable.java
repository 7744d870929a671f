/*
 * Runnable whose mode chooses both the work and how target and arg are cast. Mode 0 gives the
 * activity a new ObsController built from an address and the activity's callback. Mode 1 turns a
 * command string into a stream, record or screenshot request on the manager's connected client.
 * Other modes do nothing, and a target or arg of the wrong type throws ClassCastException.
 */
package com.welralio.mictrigger;

public final class TaskRunnable implements Runnable {

    public final int mode;
    public final Object target;
    public final Object arg;


    /**
     * Argument order is (target, mode, arg), unlike ScheduledTask(host, mode).
     */
    public TaskRunnable(Object target, int mode, Object arg) {
        this.mode = mode;
        this.target = target;
        this.arg = arg;
    }


    @Override
    public void run() {
        switch ( mode ) {
        case 0: {
            BaseActivity activity 
                = (BaseActivity)target;

            DVOBSws.ObsAddress address 
                = (DVOBSws.ObsAddress)arg;

            // Replaces any existing obsClient with a new controller for the given address.
            activity.obsClient
                = new ObsController
                (address.host,address.port,address.password
                 ,activity.obsCallback);
            break; }

        case 1: {
            KeyHotkeyManager manager = (KeyHotkeyManager)target; 
            String cmd = (String)arg;

            ObsController client = manager.client;
            // Nothing is sent when there is no client or it is not connected.
            if (  client != null  && client.connected  ) {
                synchronized ( client ) {
                    // Commands match exactly and case-sensitively; null or unknown strings send
                    // nothing.
                    if ( cmd != null ) {
                        if ( cmd.equals("ToggleStream") ) {
                            client.controlStream(true,true);
                        }
                        else if ( cmd.equals("StartStream") ) {
                            client.controlStream(true,false);
                        }
                        else if ( cmd.equals("StopStream") ) {
                            client.controlStream(false,true);
                        }
                        else if ( cmd.equals("ToggleRecord") ) {
                            client.controlRecord(true,true);
                        }
                        else if ( cmd.equals("PauseRecord") ) {
                            client.controlRecord(false,false);
                        }
                        else if ( cmd.equals("Screenshot") ) {
                            // Locking client again is harmless; Java monitors are reentrant.
                            synchronized ( client ) {
                                // The screenshot is sent as a named hotkey, with a
                                // ChainedResponseConsumer created for that same name.
                                client.remoteController.triggerHotkeyByName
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
