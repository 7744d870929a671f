/*
 * Reply to GetPoses: a list of poses, each with the index that TriggerPose requests use and an
 * animation name.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.Expose;

public class AMResponseGetPoses extends AMResponse {
	public static class Pose {
		@Expose
		private String animName;
		@Expose
		private int index;

		public String getAnimationName() {
			return animName;
		}

		public int getIndex() {
			return index;
		}

		@NonNull
		@Override
		public String toString() {
			return index + ":'" + animName + "'";
		}
	}

	@Expose
	private List<Pose> poseList = new ArrayList<>();

	@Override
	@NonNull
	public String toString() {
		return "AMResponseGetPoses " + poseList;
	}

	public int getCount() {
		return poseList.size();
	}

	/**
	 * Get the animation at index i.
	 *
	 * @param i Index
	 * @return Pose with requested index or null.
	 */
	public Pose getPose(int i) {
		// i is a position in poseList, not the Pose's own index field; -1 or getCount() give null
		// rather than an exception.
		if (i >= 0 && i < poseList.size()) {
			return poseList.get(i);
		}
		return null;
	}
}
