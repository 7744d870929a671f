/*
 * Click handler whose behavior is fixed by a kind code given at construction. Kind 0 forwards the
 * click to the host's step handling. Any other kind closes the host's dialog, shows a
 * calibration-start status line, and schedules the host's tick runnable to run five seconds later.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

import app.core.CalibBinding;

public final class CalibrationClickListener implements View.OnClickListener {
    public final int kind;
    public final ActionHost owner;

    public CalibrationClickListener(ActionHost owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ActionHost.onStepClicked(this.owner, view);
                break;
            }
            default: {
                ActionHost host = this.owner;
                host.dismissDialog();
                CalibBinding binding = host.binding;
                if (binding != null) {
                    TextView text = ((StatusBinding) binding.statusBinding).testText;

                    // Pending tick callbacks are removed first, so repeated clicks leave only one
                    // scheduled run. A null status text view skips both the text update and the
                    // rescheduling.
                    host.handler.removeCallbacks(host.tickRunnable);
                    if (text != null) {
                        text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_mic_off, 0, 0, 0);
                        text.setText(R.string.snackbar_calibrationstart);
                        text.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        host.handler.postDelayed(host.tickRunnable, 5000L);
                    }
                }
            }
        }
    }
}
