/*
 * Consumer bound to an ObsController that handles two OBS websocket callbacks picked by kind. A
 * collection-changed event sets recordPaused, reloads the scene and calls the listener's
 * onDisconnected. A pause-toggle reply is only read.
 */
package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.event.config.CurrentSceneCollectionChangedEvent;
import io.obswebsocket.community.client.message.response.RequestResponse;
import io.obswebsocket.community.client.message.response.record.ToggleRecordPauseResponse;

import java.util.function.Consumer;

/**
 * Kind 0 handles collection-changed events and kind 1 handles pause-toggle responses.
 */
public final class SceneCollectionConsumer implements Consumer {
   public final int kind;
   public final Object target;

   public SceneCollectionConsumer(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void accept(Object value) {
      switch(this.kind) {
      case 0: {
         ObsController controller = (ObsController)this.target;
         if (value != null && value instanceof CurrentSceneCollectionChangedEvent) {
            CurrentSceneCollectionChangedEvent event = (CurrentSceneCollectionChangedEvent)value;
            // Restores the recordPaused flag that ObsStateConsumer clears on
            // CurrentSceneCollectionChangingEvent, before scenes are reloaded.
            controller.recordPaused = true;
            controller.reloadScene();
            // The listener may be null; then only the flag is set and the scene reloaded.
            ObsController.ObsCallback listener = controller.listener;
            if (listener != null) {
               event.getSceneCollectionName();
               listener.onDisconnected();
            }
         }
         break;
      }
      case 1: {
         // The cast accepts null or a ToggleRecordPauseResponse; any other type throws
         // ClassCastException.
         RequestResponse response = (ToggleRecordPauseResponse)value;
         if (response != null) {
            response.isSuccessful();
         }
         break;
      }
      }

   }
}
