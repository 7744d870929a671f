/*
 * Reply to GetItemIcon, carrying the icon as a Base64 string in its exposed image field.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;
import com.google.gson.annotations.Expose;

public class AMResponseGetItemIcon extends AMResponse {
	@Expose
	public String image;

	public String getBase64ImageString() {
		return image;
	}

	@Override
	@NonNull
	public String toString() {
		// Prints the error when there is one, otherwise "null" or just the image length with no
		// space, so a 1234-character image gives AMResponseGetItemIcon1234.
		return "AMResponseGetItemIcon" + (
				isError() ? " error:"+getErrorMessage() : image == null ? "null" : image.length());
	}
}
