package com.welralio.mictrigger;

import android.view.View;

/**
 * Side-menu callback for a copied action: item 1 pastes it into the panel,
 * other items assign it. Dismissing ends the panel editing.
 */
public final class ActionResultCallback implements MenuPopup.MenuListener {
	
	public final int from;

	public final int to;

	public final MainFragment owner;
	
	
	public ActionResultCallback (
			MainFragment owner,
			int from,
			int to ) {
		this.owner = owner;
		this.from = from;
		this.to = to;
	}


	@Override
    public void onItemClick(View v, int item)
	{
		// Nothing happens without an activity; any item other than 1 pastes instead of copying.
		if (owner.getMainActivity() != null)
		{
			if (item == 1)
			{
				owner.copyPanel(from , to);
			}
			else
			{
				owner.pastePanel(from , to);
			}
		}
	}

	@Override
    public void onDismiss()
	{
		// Ends panel editing and refreshes even when no item was chosen.
		owner.editingPanel = 0;
		owner.refreshPanels(owner.getMainActivity());
	}
}
