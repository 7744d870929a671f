package com.x0.welralio.mictrigger.animazeplugin;

public class AMRequestTriggerEmote extends AMRequest {
	@g6.a_2
	private String itemName;

	private AMRequestTriggerEmote(String itemName) {
		// The emote is picked by item name; the reply maps to AMResponseTriggerEmote.
		super("TriggerEmote");
		this.itemName = itemName;
	}

	public static AMRequestTriggerEmote create(String itemName) {
		return new AMRequestTriggerEmote(itemName);
	}
}
