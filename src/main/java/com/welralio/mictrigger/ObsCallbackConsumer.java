/*
 * Consumer bound to an ObsController that handles two OBS websocket callbacks picked by kind. It
 * reloads the scene when the program scene changes. On a successful start-record reply it marks
 * recording as started and notifies the listener.
 */
package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.event.scenes.CurrentProgramSceneChangedEvent;
import io.obswebsocket.community.client.message.response.RequestResponse;
import io.obswebsocket.community.client.message.response.record.StartRecordResponse;

import java.util.function.Consumer;

/**
 * Dispatches on kind: 0 handles scene change events and 1 handles start-record responses.
 */
public final class ObsCallbackConsumer implements Consumer {
   public final int kind;
   public final Object target;

   public ObsCallbackConsumer(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void accept(Object value) {
      switch(this.kind) {
      case 0: {
         ObsController controller = (ObsController)this.target;
         // Values of any other type are ignored.
         if (value != null && value instanceof CurrentProgramSceneChangedEvent) {
            controller.reloadScene();
         }
         break;
      }
      case 1: {
         ObsController controller = (ObsController)this.target;
         // The cast accepts null or a StartRecordResponse; any other type throws
         // ClassCastException.
         RequestResponse response = (StartRecordResponse)value;
         // The !recording check stops a repeated success from notifying twice. The listener
         // receives the connected flag, not the recording flag.
         if (response != null && response.isSuccessful() && !controller.recording) {
            controller.recording = true;
            ObsController.ObsCallback listener = controller.listener;
            if (listener != null) {
               listener.onConnectedChanged(controller.connected);
            }
         }
         break;
      }
      }

   }
}
