package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.animazeplugin.AMResponse;
import com.x0.welralio.mictrigger.animazeplugin.AMResponseTriggerEmote;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import io.obswebsocket.community.client.listener.lifecycle.ReasonThrowable;
import io.obswebsocket.community.client.listener.lifecycle.communicator.CommunicatorLifecycleListener;
import io.obswebsocket.community.client.listener.lifecycle.communicator.CompositeCommunicatorLifecycleListener;

import java.util.function.Consumer;

import obsclient.ObsResponse;
import receivers.ErrorReceiver;
import scene.ObsSceneEvent;
import scene.ObsSceneFragment;

/**
 * Consumer that forwards the accepted value to its target; kind selects the target type.
 */
public final class ConsumerDispatcher implements Consumer {
	public final int kind;
	public final Object target;

	public ConsumerDispatcher(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void accept(Object arg) {
		// kind decides how target and arg are cast. A mismatched pair fails with
		// ClassCastException. Any kind other than 0 to 3 takes the scene-event case.
		switch (kind) {
			case 0: { // ReasonThrowable -> SceneLoader
				SceneLoader thiz = (SceneLoader) target;
				ReasonThrowable reasonThrowable = (ReasonThrowable) arg;

				String reason = reasonThrowable.getReason();
				Throwable th = reasonThrowable.getThrowable();
				// Disconnects before calling onFailure, so the listener already sees a
				// disconnected loader.
				thiz.disconnect();
				SceneLoader.ObsCallback callback = thiz.listener;
				if (callback != null) {
					callback.onFailure(thiz, reason, th);
				}
				break;
			}
			case 1: { // AMResponseTriggerEmote -> AnimazeClient
				AnimazeClient thiz2 = (AnimazeClient) target;
				AMResponse response = (AMResponseTriggerEmote) arg;

				// Only error responses reach the listener. A null or successful response is
				// ignored.
				if (response != null && response.isError()) {
					AnimazeClient.Listener callback2 = thiz2.listener;
					if (callback2 != null) {
						callback2.onServerError(response.getErrorMessage());
					}
				}
				break;
			}
			case 2: { // CompositeCommunicatorLifecycleListener.f(ObsResponse, CommunicatorLifecycleListener)
				// Here target is the response and arg the listener, the reverse of the other
				// cases.
				CompositeCommunicatorLifecycleListener.f((ObsResponse) target, (CommunicatorLifecycleListener) arg);
				break;
			}
			case 3: { // ErrorReceiver.onError(Throwable)
				((ErrorReceiver) target).onError((Throwable) arg);
				break;
			}
			default: { // ObsSceneEvent -> ObsSceneFragment
				ObsSceneFragment frag = (ObsSceneFragment) target;
				ObsSceneEvent event = (ObsSceneEvent) arg;

				event.deliverTo(frag);
				break;
			}
		}
	}
}
