package com.welralio.mictrigger;

/**
 * Holds only the fragment and a slider index; no methods of its own.
 */
public final class SliderValueListener implements StrSliderView.SliderListener {
   public final int stepId;
   public final ActionHost panel;

   public SliderValueListener(ActionHost owner, int index) {
      this.panel = owner;
      this.stepId = index;
   }
}
