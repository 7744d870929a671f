package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;

public class AMResponseTriggerEmote extends AMResponse {
	@g6.a_2
	private String itemName;

	@Override
	@NonNull
	public String toString() {
		// Shows the error when set, otherwise the emote item name.
		return "AMResponseTriggerEmote "+(isError() ? "error:"+getErrorMessage() : itemName);
	}
}
