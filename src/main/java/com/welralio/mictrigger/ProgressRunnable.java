package com.welralio.mictrigger;

public final class ProgressRunnable implements Runnable {
   public final CalibrationFragment owner;
   public final int index;

   public ProgressRunnable(CalibrationFragment owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public final void run() {
      CalibrationFragment owner = this.owner;
      int index = this.index;
      // Always reports progress 100 for this slider index.
      owner.updateProgress(index, 100);
   }
}
