package com.welralio.mictrigger;

import app.runnables.DelayedTask;

/**
 * Consent callback that runs the callback without storing initconsent or showing a form.
 */
public final class ActivityRunnableCallback implements com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener {
   public final Runnable callback;
   public final ConsentHelper owner;

   public ActivityRunnableCallback(ConsentHelper owner, RunnableDispatcher callback) {
      this.owner = owner;
      this.callback = callback;
   }

   @Override
   public final void onConsentInfoUpdateSuccess() {
      ConsentHelper helper = this.owner;
      // On the main thread the callback goes through runAfterConsent at once; otherwise it is
      // posted to the helper's handler.
      if (ConsentHelper.canRunNow()) {
         helper.runAfterConsent(this.callback);
      } else {
         helper.handler.post(new DelayedTask(this, 1, this.callback));
      }
   }
}
