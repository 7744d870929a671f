/*
 * Builds trigger requests that pick an item by integer index, sharing one class for special
 * actions, poses and idles. Only the action string differs between the three factories.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import com.google.gson.annotations.Expose;

public class AMRequestTriggerIndex extends AMRequest {
	/**
	 * These action names also route replies to AMResponseIndex in AMResponse.responseType, so
	 * renaming one here needs the same change there.
	 */
	public static final String TRIGGER_SPECIALACTION = "TriggerSpecialAction";
	public static final String TRIGGER_POSE = "TriggerPose";
	public static final String TRIGGER_IDLE = "TriggerIdle";

	@Expose
	private int index;

	private AMRequestTriggerIndex(String action, int index) {
		super(action);
		this.index = index;
	}

	public static AMRequestTriggerIndex createSpecialAction(int index) {
		return new AMRequestTriggerIndex(TRIGGER_SPECIALACTION, index);
	}

	public static AMRequestTriggerIndex createPose(int index) {
		return new AMRequestTriggerIndex(TRIGGER_POSE, index);
	}

	public static AMRequestTriggerIndex createIdle(int index) {
		return new AMRequestTriggerIndex(TRIGGER_IDLE, index);
	}
}
