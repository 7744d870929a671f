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
            activity.anmClient
                = new SceneLoader
                (ha.host,ha.port,ha.password
                 ,activity.obsCallback);
            break; }

        case 1: {
            KeyHotkeyManager manager = (KeyHotkeyManager)obj; 
            String cmd = (String)obj2;

            SceneLoader sl = manager.client;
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
                                sl.remote.triggerHotkeyByName
                                    ("OBSBasic.Screenshot"
                                     ,new RequestCallback(1,"OBSBasic.Screenshot"));
                            }
                        }
                    }
                }
            }
            break; }

        default: {
            final r9.f_2 session 
                = (r9.f_2)obj;
            final z9.b_2 writer 
                = (z9.b_2)obj2;

            try {
                session.u.b.b(session.r, session.s_3, writer);
            }
            catch ( final Throwable e ) {
                session.s_3.T0(e);
                return;
            }

            writer.close();

            q9.e_2 lease;
            // The field is read and cleared under the writer's lock, so code that takes it the
            // same way gets it at most once.
            synchronized ( writer ) {
                lease = writer.o;
                writer.o = null;
            }

            if (  lease != null  ) {
                ((y9.a_2)lease).Z();
            }

            break; }
        }
    }

}
