package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;

/**
 * Keeps its own error field, separate from the one in AMResponse, so getErrorMessage is
 * overridden.
 */
public class AMResponseError extends AMResponse {
	@g6.a_2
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
