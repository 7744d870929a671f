package com.x0.welralio.mictrigger.animazeplugin;

public class AMRequestGetItemIcon extends AMRequest {
	@g6.a_2
	private String name;

	private AMRequestGetItemIcon(String itemName) {
		// This action name must match the GetItemIcon case in AMResponse.responseType.
		super("GetItemIcon");
		name = itemName;
	}

	public static AMRequestGetItemIcon create(String itemName) {
		return new AMRequestGetItemIcon(itemName);
	}
}
