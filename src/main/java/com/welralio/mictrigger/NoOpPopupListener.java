package com.welralio.mictrigger;

import android.view.View;

/**
 * A no-op MenuListener used when just displaying a popup menu without action.
 */
public final class NoOpPopupListener implements MenuPopup.MenuListener {
	/**
	 * Item clicks do nothing, whatever the slot index.
	 */
	@Override
	public final void onItemClick(View itemView, int slotIndex) {
		// no-op
	}

	@Override
	public final void onDismiss() {
		// no-op
	}
}
