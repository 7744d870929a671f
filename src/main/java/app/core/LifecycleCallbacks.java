/*
 * Callbacks that each receive a Context on attach, detach or pause.
 */
package app.core;

import android.content.Context;

public interface LifecycleCallbacks {
    void onAttach(Context context);

    void onDetach(Context context);

    void onPause(Context context);
}
