/*
 * Holds an ActionHost and a step id for a StrSliderView slider; it declares no methods of its own.
 */
package com.welralio.mictrigger;

public final class SliderValueListener implements StrSliderView.SliderListener {
   public final int stepId;
   public final ActionHost host;

   public SliderValueListener(ActionHost host, int stepId) {
      this.host = host;
      this.stepId = stepId;
   }
}
