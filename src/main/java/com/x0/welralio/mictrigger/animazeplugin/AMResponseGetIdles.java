/*
 * Reply to GetIdleAnims: a list of idle animations, each with the index that TriggerIdle requests
 * use and a name.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.Expose;

public class AMResponseGetIdles extends AMResponse {
	public static class Idle {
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
	private List<Idle> idleList = new ArrayList<>();

	@Override
	@NonNull
	public String toString() {
		return "AMResponseGetIdles "+ idleList;
	}

	public int getCount() {
		return idleList.size();
	}

	/**
	 * Get the animation at index i.
	 *
	 * @param i Index
	 * @return Idle with requested index or null.
	 */
	public Idle getIdle(int i) {
		// i is a position in idleList, which need not equal the Idle's own index field; positions
		// outside 0 to getCount()-1 give null.
		if (i >= 0 && i < idleList.size()) {
			return idleList.get(i);
		} else {
			return null;
		}
	}
}
