/*
 * Consumer bound to an ObsController that handles two OBS websocket callbacks picked by kind. A
 * collection-changing event clears recordPaused. A successful stop-record reply turns recording
 * off and notifies the listener.
 */
package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.event.config.CurrentSceneCollectionChangingEvent;
import io.obswebsocket.community.client.message.response.RequestResponse;
import io.obswebsocket.community.client.message.response.record.StopRecordResponse;

import java.util.function.Consumer;

/**
 * Kind 0 handles collection-changing events and kind 1 handles stop-record responses.
 */
public final class ObsStateConsumer implements Consumer {
   public final int kind;
   public final Object target;

   public ObsStateConsumer(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void accept(Object value) {
      switch(this.kind) {
      case 0: {
         ObsController controller = (ObsController)this.target;
         if (value != null && value instanceof CurrentSceneCollectionChangingEvent) {
            // recordPaused stays false until SceneCollectionConsumer sees
            // CurrentSceneCollectionChangedEvent and sets it true again.
            controller.recordPaused = false;
         }
         break;
      }
      case 1: {
         ObsController controller = (ObsController)this.target;
         // The cast accepts null or a StopRecordResponse; any other type throws
         // ClassCastException.
         RequestResponse response = (StopRecordResponse)value;
         // Only a change from true to false notifies, so a stop reply that arrives while not
         // recording leaves both the state and the listener untouched. onConnectedChanged receives
         // the connected flag.
         if (response != null && response.isSuccessful() && controller.recording) {
            controller.recording = false;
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
