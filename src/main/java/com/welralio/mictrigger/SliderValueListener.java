package com.welralio.mictrigger;

/**
 * Holds only the fragment and a slider index; no methods of its own.
 */
public final class SliderValueListener implements StrSliderView.SliderListener {
   public final int index;
   public final CalibrationFragment owner;

   public SliderValueListener(CalibrationFragment owner, int index) {
      this.owner = owner;
      this.index = index;
   }
}
