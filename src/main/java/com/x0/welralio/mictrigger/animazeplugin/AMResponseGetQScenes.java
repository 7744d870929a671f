/*
 * Reply to GetQuickscenes: a list of quickscene slots, each with the slot index that
 * LoadQuickscene requests use and a name.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.Expose;

public class AMResponseGetQScenes extends AMResponse {
	public static class QuickSlot {
		@Expose
		private int index;
		@Expose
		private String name;

		public String getName() {
			return name;
		}

		public int slotIndex() {
			return index;
		}

		@Override
		@NonNull
		public String toString() {
			return index + ":'" + name + "'";
		}
	}

	@Expose
	private List<QuickSlot> quickslots = new ArrayList<>();

	@Override
	@NonNull
	public String toString() {
		return "AMResponseQScenes " + quickslots;
	}

	public int getQuickSlotCount() {
		return quickslots.size();
	}

	public QuickSlot getQuickSlot(int i) {
		// i is a list position, which may differ from slotIndex(); positions outside the list give
		// null.
		if (i >= 0 && i < quickslots.size()) {
			return quickslots.get(i);
		}
		return null;
	}
}
