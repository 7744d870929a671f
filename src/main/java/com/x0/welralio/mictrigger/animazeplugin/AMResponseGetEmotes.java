/*
 * Reply to GetEmotes: a list of emotes, each pairing the item name used by TriggerEmote with a
 * display name.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.annotations.Expose;

public class AMResponseGetEmotes extends AMResponse {
	public static class Emote {
		@Expose
		private String itemName;
		@Expose
		private String friendlyName;

		public String getFriendlyName() {
			return friendlyName;
		}

		public String getItemName() {
			return itemName;
		}

		@Override
		@NonNull
		public String toString() {
			return itemName + ":'" + friendlyName + "'";
		}
	}

	@Expose
	private List<Emote> emotes = new ArrayList<>();

	@Override
	@NonNull
	public String toString() {
		return "AMResponseGetEmotes " + emotes;
	}

	public int getEmoteCount() {
		return emotes.size();
	}

	public Emote getEmote(int i) {
		// Out-of-range positions such as -1 or getEmoteCount() give null instead of throwing.
		if (i >= 0 && i < emotes.size()) {
			return emotes.get(i);
		} else {
			return null;
		}
	}
}
