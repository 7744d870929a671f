/*
 * Base class for parsed Animaze replies, with the dispatch from action name to concrete class.
 * fromJson reads the JSON twice: a streaming pass finds the action and any error, then Gson parses
 * the whole text into the class chosen from that action. The request id in each reply lets the
 * caller match it to the request that caused it.
 */
package com.x0.welralio.mictrigger.animazeplugin;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

/**
 * Responses sent by Animaze.
 */
public class AMResponse {

	/**
	 * Returns null for a null, empty or unrecognised action, and fromJson treats that as no
	 * response. Each new request action needs a branch here or its replies are dropped.
	 */
	public static Type responseType(String action) {
		Type type = null;
		if (action != null && action.length() > 0) {
			if (action.equals("GetQuickscenes")) {
				type = AMResponseGetQScenes.class;
			} else if (action.equals("GetEmotes")) {
				type = AMResponseGetEmotes.class;
			} else if (action.equals("GetSpecialActions")) {
				type = AMResponseGetSpecialActions.class;
			} else if (action.equals("GetPoses")) {
				type = AMResponseGetPoses.class;
			} else if (action.equals("GetIdleAnims")) {
				type = AMResponseGetIdles.class;
			} else if (action.equals("GetItemIcon")) {
				type = AMResponseGetItemIcon.class;
			} else if (
					action.equals("LoadQuickscene")
							|| action.equals("TriggerSpecialAction")
							|| action.equals("TriggerPose")
							|| action.equals("TriggerIdle")
			) {
				type = AMResponseIndex.class;
			} else if (action.equals("TriggerEmote")) {
				type = AMResponseTriggerEmote.class;
			}
		}
		return type;
	}

	/**
	 * Returns null when the text is null or empty, when no action field is found, or when the
	 * action is unknown.
	 */
	public static AMResponse fromJson(Gson gson, String jsonString) {
		AMResponse r = null;
		if (jsonString != null && jsonString.length() > 0) {
			// Get the action and return an object of proper type.
			Type t = null;
			String error = null;

			// Only top-level names are inspected; the action and error fields may appear in any
			// order.
			try (JsonReader reader = new JsonReader(new StringReader(jsonString))) {
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if ("action".equals(name)) {
						t = responseType(reader.nextString());
					} else if ("error".equals(name)) {
						error = reader.nextString();
					} else {
						// skipValue skips nested objects and arrays whole, so list payloads cost
						// no extra parsing here.
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (IOException e) {
				// assume JSON parse error...
			}

			if (t != null) {
				r = gson.fromJson(jsonString, t);
				if (r != null && error != null) {
					// The error field has no @Expose, so a Gson built to exclude unannotated
					// fields never fills it; it is copied in by hand from the first pass.
					r.error = error;
				}
			}
		}
		return r;
	}

	/** Action response for. */
	@Expose
	public String action;

	/** Error from Animaze. */
	private String error = null;

	/** Request id. */
	@Expose
	public String id;

	public String getAction() {
		return action;
	}

	public String getRequestID() {
		return id;
	}

	public String getErrorMessage() {
		return error;
	}

	public boolean isError() {
		// An empty error string counts as no error.
		return error != null && error.length() > 0;
	}
}
