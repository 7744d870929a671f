/*
 * Reply to GetSpecialActions: a list of special actions, each with the index that
 * TriggerSpecialAction requests use and an animation name.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.Expose;

public class AMResponseGetSpecialActions extends AMResponse {
	public static class SpecialAction {
		@Expose
		private int index;
		@Expose
		private String animName;

		public String getAnimationName() {
			return animName;
		}

		public int getIndex() {
			return index;
		}

		@Override
		@NonNull
		public String toString() {
			return index + ":'" + animName + "'";
		}
	}

	@Expose
	private List<SpecialAction> specialActions = new ArrayList<>();

	@Override
	@NonNull
	public String toString() {
		return "AMResponseGetSpecialActions "+ specialActions;
	}

	public int getCount() {
		return specialActions.size();
	}

	public SpecialAction getSpecialAction(int i) {
		// i is a position in the list, not the SpecialAction's own index; out-of-range values give
		// null.
		if (i >= 0 && i < specialActions.size()) {
			return specialActions.get(i);
		}
		return null;
	}

}
