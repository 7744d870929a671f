/*
 * Reply form with its own exposed error field, which Gson can fill; it hides the private field of
 * the same name in AMResponse, and getErrorMessage is overridden to return this copy.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;
import com.google.gson.annotations.Expose;

public class AMResponseError extends AMResponse {
	@Expose
	private String error = null;

	@Override
	public String getErrorMessage() {
		return error;
	}

	@Override
	@NonNull
	public String toString() {
		return "AMResponseError(" + error + ")";
	}
}
