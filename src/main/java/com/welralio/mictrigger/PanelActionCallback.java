package com.welralio.mictrigger;

import android.view.View;

/**
 * Panel callback: item 2 shows the tutorial dialog, any other item
 * switches the fragment into edit mode for the captured activity.
 */
public final class PanelActionCallback implements MenuPopup.MenuListener {
	
	public final MainFragment owner;
	public final View view;
	public final MainActivity activity;

	public PanelActionCallback(MainFragment owner, View view, MainActivity activity) {
		this.owner = owner;
		this.view = view;
		this.activity = activity;
	}

	@Override
    public void onItemClick ( View v, int item )
	{
		// Only item 2 is special-cased; every other index, including unknown ones, enters edit
		// mode.
		if ( item == 2 ) {
			MainFragment frg = this.owner;
			frg.showTutorialDialog();

			return;
		}
		this.owner.setEditMode(this.activity, true);
	}

	@Override
	public void onDismiss() {}
}
