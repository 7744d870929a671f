/*
 * Runnable that, when run, sets the progress of step index on its ActionHost to 100.
 */
package com.welralio.mictrigger;

public final class ProgressRunnable implements Runnable {
   public final ActionHost owner;
   public final int index;

   public ProgressRunnable(ActionHost owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public final void run() {
      owner.setStepProgress(index, 100);
   }
}
