package com.welralio.mictrigger;

import io.obswebsocket.community.client.message.event.config.CurrentSceneCollectionChangedEvent;
import io.obswebsocket.community.client.message.response.RequestResponse;
import io.obswebsocket.community.client.message.response.record.ToggleRecordPauseResponse;

import java.util.function.Consumer;

/**
 * Kind 0 handles collection-changed events and kind 1 handles pause-toggle responses. Any other
 * kind closes the target and ignores the value.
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
            // Restores the ready flag that ObsStateConsumer clears on
            // CurrentSceneCollectionChangingEvent, before scenes are reloaded.
            controller.ready = true;
            controller.updateScenes();
            ObsController.Listener listener = controller.listener;
            if (listener != null) {
               event.getSceneCollectionName();
               listener.onSceneCollectionChanged();
            }
         }
         break;
      }
      case 1: {
         // A non-null value of another type throws ClassCastException here.
         RequestResponse response = (ToggleRecordPauseResponse)value;
         if (response != null) {
            response.isSuccessful();
         }
         break;
      }
      default: {
         z8.o_2 resource = (z8.o_2)this.target;
         resource.close();
      }
      }

   }
}
