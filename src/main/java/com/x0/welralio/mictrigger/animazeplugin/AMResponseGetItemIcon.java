package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;

public class AMResponseGetItemIcon extends AMResponse {
	@g6.a_2
	public String image;

	/**
	 * Returns the Base64 text as received, not decoded.
	 */
	public String getBase64ImageString() {
		return image;
	}

	@Override
	@NonNull
	public String toString() {
		// Prints the error if any, else "null" or the string length, never the image itself.
		return "AMResponseGetItemIcon" + (
				isError() ? " error:"+getErrorMessage() : image == null ? "null" : image.length());
	}
}
