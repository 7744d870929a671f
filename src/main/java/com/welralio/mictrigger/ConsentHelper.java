package com.welralio.mictrigger;

import android.os.Handler;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks for the user's consent through the consent SDK for its activity: a task given to
 * runAfterConsent runs once the consent information has been updated, and requestConsent shows
 * the consent form, whose dismissal ConsentFormDismissedListener handles.
 */
public final class ConsentHelper {
    public final MainActivityBase activity;
    /** The consent information; null until it is asked for, and again after a finished form. */
    public ConsentInformation consentInformation;
    /** Consent steps run on the main thread; from other threads they are posted here. */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ConsentHelper(MainActivityBase activity) {
        this.activity = activity;
    }

    public static boolean isMainThread() {
        return MiscUtils.isMainThread();
    }

    /**
     * Its callers run the next step at once when this is true and post it to handler otherwise,
     * as with isMainThread: the next step may run here only on the main thread.
     */
    public static boolean canRunNow() {
        return MiscUtils.isMainThread();
    }

    /**
     * Runs the task once the consent information is at hand. Without it, the information is
     * updated first, and ActivityRunnableCallback brings the task back here.
     */
    public final void runAfterConsent(Runnable task) {
        if (task == null) return;
        if (consentInformation != null) {
            task.run();
            return;
        }
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        builder.setTagForUnderAgeOfConsent(false);
        consentInformation.requestConsentInfoUpdate(activity, builder.build(),
                new ActivityRunnableCallback(this, (RunnableDispatcher) task), new ConsentRetryCallback(this));
    }

    public final void execute(Runnable task) {
        runAfterConsent(task);
    }

    public final void a(Runnable task) {
        runAfterConsent(task);
    }

    /**
     * Shows the consent form; when it closes, ConsentFormDismissedListener runs the task, or shows
     * the form again while it is still to be filled in (again).
     */
    public final void requestConsent(MainActivityBase activity, Runnable task, boolean again) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity,
                new ConsentFormDismissedListener(this, activity, (RunnableDispatcher) task));
    }

    public final void show(MainActivityBase activity, Runnable task, boolean again) {
        requestConsent(activity, task, again);
    }

    /** After a failed update the information is dropped, so that the next task asks again. */
    public final void load(Object error) {
        consentInformation = null;
    }

    public final void onResult(Object error) {
        load(error);
    }
}
