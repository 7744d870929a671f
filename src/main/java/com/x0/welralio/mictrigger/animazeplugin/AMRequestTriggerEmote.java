/*
 * Builds a TriggerEmote request that names the emote by its item name, as listed in an
 * AMResponseGetEmotes reply.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import com.google.gson.annotations.Expose;

public class AMRequestTriggerEmote extends AMRequest {
	@Expose
	private String itemName;

	private AMRequestTriggerEmote(String itemName) {
		super("TriggerEmote");
		this.itemName = itemName;
	}

	public static AMRequestTriggerEmote create(String itemName) {
		return new AMRequestTriggerEmote(itemName);
	}
}
