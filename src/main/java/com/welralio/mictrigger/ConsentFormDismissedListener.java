/*
 * Handles the closing of the privacy options form that ConsentHelper.requestConsent shows. It
 * either ends the consent step by running the stored callback, directly on the main thread or
 * through the helper's handler, or it shows the form once more.
 */
package com.welralio.mictrigger;

public final class ConsentFormDismissedListener implements com.google.android.ump.ConsentForm.OnConsentFormDismissedListener {
   public final MainActivityBase activity;
   public final Runnable callback;
   public final ConsentHelper owner;

   /**
    * The callback is taken as a RunnableDispatcher because requestConsent casts its task to that
    * type before passing it here.
    */
   public ConsentFormDismissedListener(ConsentHelper owner, MainActivityBase activity, RunnableDispatcher callback) {
      this.owner = owner;
      this.activity = activity;
      this.callback = callback;
   }

   @Override
   public final void onConsentFormDismissed(com.google.android.ump.FormError formError) {
      ConsentHelper helper = this.owner;
      // With no form, or none available, the form is dropped, the callback runs and initconsent is
      // stored; otherwise consent is requested again.
      if (helper.consentInformation == null || !helper.consentInformation.isConsentFormAvailable()) {
         helper.consentInformation = null;
         if (ConsentHelper.canRunNow()) {
            helper.runAfterConsent(this.callback);
         } else {
            helper.handler.post(new TaskRunner(this, 1, this.callback));
         }

         this.activity.prefs.edit().putBoolean("initconsent", true).apply();
      } else {
         helper.requestConsent(this.activity, this.callback, true);
      }

   }
}
