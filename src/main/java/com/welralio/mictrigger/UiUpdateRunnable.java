/*
 * Carries one int to a UI update chosen by kind: a progress value for an ActionHost, or a string
 * resource for the status text of a MainFragment or for the warning view of an ObsActionView.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

/**
 * Status text updates.
 * Kinds:
 *   0 = host.setStepProgress(value, 100)              (target = ActionHost)
 *   1 = fragment.fukidashiStatusText update          (target = MainFragment)
 *   other = tv_fukidashiwarn update                   (target = ObsActionView)
 */
public final class UiUpdateRunnable implements Runnable {
	
	public final int kind;
	
	public final Object target;
	
	public final int value;

	public UiUpdateRunnable(int value, int kind, Object target) {
		this.kind = kind;
		this.target = target;
		this.value = value;
	}

	@Override
    public void run() {
        switch (kind) {
			case 0:
				ActionHost host = (ActionHost) target;
				int progress = value;
				// The value is passed as progress against a fixed maximum of 100.
				host.setStepProgress(progress, 100);
				break;
			case 1:
				MainFragment fragment = (MainFragment) target;
				int textRes = value;
				if (fragment.fukidashiStatusText != null) {
					// Drawables are cleared so no earlier icon stays next to the new text.
					fragment.fukidashiStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					fragment.fukidashiStatusText.setText(textRes);
					fragment.fukidashiStatusText.setVisibility(View.VISIBLE);
				}
				break;
			default:
				View panel = (ObsActionView) target;
				int warnRes = value;
				TextView tv = (TextView) panel.findViewById(R.id.tv_fukidashiwarn);
				// A panel without tv_fukidashiwarn is left unchanged.
				if (tv != null) {
					tv.setText(warnRes);
					tv.setVisibility(View.VISIBLE);
				}
				break;
		}
		return;
	}

}
