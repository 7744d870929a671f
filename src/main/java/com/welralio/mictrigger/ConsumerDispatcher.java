package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.animazeplugin.AMResponse;
import com.x0.welralio.mictrigger.animazeplugin.AMResponseTriggerEmote;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import io.obswebsocket.community.client.listener.lifecycle.ReasonThrowable;

import java.util.function.Consumer;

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
		// ClassCastException. Any other kind does nothing.
		switch (kind) {
			case 0: { // ReasonThrowable -> ObsController
				ObsController controller = (ObsController) target;
				ReasonThrowable reasonThrowable = (ReasonThrowable) arg;

				String reason = reasonThrowable.getReason();
				Throwable throwable = reasonThrowable.getThrowable();
				// Disconnects before calling onFailure, so the listener already sees a
				// disconnected loader.
				controller.disconnect();
				ObsController.ObsCallback callback = controller.listener;
				if (callback != null) {
					callback.onFailure(controller, reason, throwable);
				}
				break;
			}
			case 1: { // AMResponseTriggerEmote -> AnimazeClient
				AnimazeClient client = (AnimazeClient) target;
				AMResponse response = (AMResponseTriggerEmote) arg;

				// Only error responses reach the listener. A null or successful response is
				// ignored.
				if (response != null && response.isError()) {
					AnimazeClient.Listener listener = client.listener;
					if (listener != null) {
						listener.onServerError(response.getErrorMessage());
					}
				}
				break;
			}
		}
	}
}
