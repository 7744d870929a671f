/*
 * Shared reply class for every index-based action and LoadQuickscene; it adds no fields, so only
 * the action, id and error are kept.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;

public class AMResponseIndex extends AMResponse {

	@NonNull
	@Override
	public String toString() {
		return "AMResponseIndex("+action+")"+(isError() ? " error:"+getErrorMessage() : "");
	}
}
