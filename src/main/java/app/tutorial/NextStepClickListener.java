package app.tutorial;

import android.view.View;

import com.welralio.mictrigger.MainActivity;
import com.welralio.mictrigger.MainFragment;

/**
 * App click listener chosen by kind (kind 2: "next" on the tutorial's settings
 * step moves on to the panels step).
 */
public final class NextStepClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NextStepClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        MainFragment fragment = (MainFragment) target;
        MainActivity activity = fragment.getMainActivity();
        fragment.setTutorialStep(64, activity);
        fragment.showInitialPanelsDialog();
    }
}
