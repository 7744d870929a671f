package com.welralio.mictrigger;

/**
 * Runs a task through the connector that owns the given connector task.
 */
public final class ForwardingRunnable implements Runnable {
	public final ObsConnector.ObsConnectorTask owner;
	public final Runnable task;

	public ForwardingRunnable(ObsConnector.ObsConnectorTask owner, Runnable task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void run() {
		// The task is handed to the connector's post instead of running on the calling thread.
		owner.outer.post(task);
	}
}
