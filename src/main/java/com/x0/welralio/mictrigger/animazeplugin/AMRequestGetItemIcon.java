/*
 * Builds the GetItemIcon request; the item name is sent as the exposed name field next to action
 * and id.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import com.google.gson.annotations.Expose;

public class AMRequestGetItemIcon extends AMRequest {
	@Expose
	private String name;

	private AMRequestGetItemIcon(String itemName) {
		super("GetItemIcon");
		name = itemName;
	}

	public static AMRequestGetItemIcon create(String itemName) {
		return new AMRequestGetItemIcon(itemName);
	}
}
