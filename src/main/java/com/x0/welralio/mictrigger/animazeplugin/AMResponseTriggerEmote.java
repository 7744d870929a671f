/*
 * Reply to TriggerEmote, echoing the item name; toString shows the error instead when one is set.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;
import com.google.gson.annotations.Expose;

public class AMResponseTriggerEmote extends AMResponse {
	@Expose
	private String itemName;

	@Override
	@NonNull
	public String toString() {
		return "AMResponseTriggerEmote "+(isError() ? "error:"+getErrorMessage() : itemName);
	}
}
