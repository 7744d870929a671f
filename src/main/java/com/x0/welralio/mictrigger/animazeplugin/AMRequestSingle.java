/*
 * Builds requests that carry only an action and a fresh id, one per listing query. Each action
 * string matches a case in AMResponse.responseType, which picks the class the reply is parsed
 * into.
 */
package com.x0.welralio.mictrigger.animazeplugin;

public class AMRequestSingle extends AMRequest {

	private AMRequestSingle(String action) {
		super(action);
	}

	public static AMRequestSingle createGetQuickscenes() {
		return new AMRequestSingle("GetQuickscenes");
	}

	public static AMRequestSingle createGetEmotes() {
		return new AMRequestSingle("GetEmotes");
	}

	public static AMRequestSingle createGetSpecialActions() {
		return new AMRequestSingle("GetSpecialActions");
	}

	public static AMRequestSingle createGetPoses() {
		return new AMRequestSingle("GetPoses");
	}

	public static AMRequestSingle createGetIdles() {
		// The wire name is GetIdleAnims, and replies are routed by that exact string, so it must
		// stay in step with AMResponse.responseType.
		return new AMRequestSingle("GetIdleAnims");
	}
}
