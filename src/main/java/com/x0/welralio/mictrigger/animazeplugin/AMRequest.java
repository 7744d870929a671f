package com.x0.welralio.mictrigger.animazeplugin;

import java.util.UUID;
import com.google.gson.annotations.Expose;

/**
 * Requests sent to Animaze.
 */
public class AMRequest {
	/** Action to be requested. */
	@Expose
	public String action;
	/** Request id. */
	@Expose
	public String id;

	public AMRequest(String action) {
		this.action = action;
		// Each request gets a fresh random id; the reply carrying the same id is routed back to
		// the waiting consumer.
		id = UUID.randomUUID().toString();
	}
}
