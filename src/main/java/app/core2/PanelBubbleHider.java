package app.core2;

import com.welralio.mictrigger.MenuPopup;

/**
 * Hides the panel bubble that WarnBubbleRunnable shows (the one popup MenuPopup keeps).
 */
public final class PanelBubbleHider implements Runnable {
    public final int kind;

    public PanelBubbleHider(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        MenuPopup.dismiss();
    }
}
