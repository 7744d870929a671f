package buttons;

import android.view.View;

import com.welralio.mictrigger.ActionHost;
import com.welralio.mictrigger.TutorialClickListener;

/**
 * App click listener that R8 merged into this class (kind 1: the calibration's voice-length
 * heading asks, like its reset icon, to reset the length steps).
 */
public final class SkipClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SkipClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        new TutorialClickListener((ActionHost) target, 1).onClick(view);
    }
}
