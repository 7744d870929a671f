/*
 * A compound slider row that keeps one integer value in step with a SeekBar, minus and plus
 * buttons, a value label and close and start actions. A value maps to seekbar progress as progress
 * * step + baseValue. Button press and drag, seekbar drag, key presses and a label tap all write
 * currentValue, then the seekbar progress, then the label through updateValueText. The close and
 * start actions cast listener to SliderValueListener and use its host and stepId to start a step
 * or to store currentValue into host.currentValues, then refresh the host UI. onFinishInflate must
 * run before any callback, since it looks up the child views and sets touchOrigin and dragStepPx.
 */
package com.welralio.mictrigger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public class StrSliderView extends LinearLayout implements View.OnTouchListener, View.OnClickListener,
																				View.OnKeyListener, SeekBar.OnSeekBarChangeListener {
	public SeekBar seekBar = null;
	public TextView valueText = null;
	public ImageView minusButton = null;
	public ImageView plusButton = null;
	public ProgressBar progressBar = null;
	public int labelResId = 0;
	public int baseValue = 0;
	/**
	 * Upper bound that onTouch clamps the button-driven value to.
	 */
	public int maxValue = 64;
	/**
	 * Value change per progress unit; it divides when a value is turned back into progress, so it
	 * must not be zero.
	 */
	public int step = 1;
	/**
	 * Label scaling: when both are zero the raw value is shown, otherwise updateValueText
	 * multiplies by scaleFactor and divides by scaleDivisor, using whichever of them is nonzero.
	 */
	public double scaleDivisor = 0.0, scaleFactor = 0.0;
	/**
	 * Committed value; the touch and seekbar paths compare against it and skip the update when it
	 * is unchanged.
	 */
	public int currentValue = 0;
	/**
	 * Value that a tap on the value label copies into currentValue.
	 */
	public int pendingValue = 0;
	public SliderListener listener = null;
	/**
	 * Set once a press produces a step, so the release of a press that already moved does not add
	 * the extra single step.
	 */
	public boolean moving = false;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch, so user progress changes during a
	 * drag only update the label.
	 */
	public boolean seeking;
	/**
	 * Raw screen coordinates of the last button press, starting at (-1, -1).
	 */
	public Point touchOrigin;
	/**
	 * Seekbar progress at the press, so each move applies its step count to this base instead of
	 * adding to the last move.
	 */
	public int startProgress;
	public int dragStepPx = 32;   // fallback value

	public StrSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();
		// The minus, plus, value and both action views are used without null checks, so the
		// inflated layout must contain all of them; only the progress bar is checked before use.
		seekBar = findViewById(R.id.seekbar);
		progressBar = findViewById(R.id.pb_retrieve);
		minusButton = findViewById(R.id.iv_minus);
		plusButton = findViewById(R.id.iv_plus);
		minusButton.setOnTouchListener(this);
		plusButton.setOnTouchListener(this);
		valueText = findViewById(R.id.tv_value);
		valueText.setOnClickListener(this);
		findViewById(R.id.tv_close).setOnClickListener(this);
		findViewById(R.id.tv_start).setOnClickListener(this);
		setOnKeyListener(this);
		moving = false;
		touchOrigin = new Point(-1, -1);
		// 16dp in pixels, so density 3 gives 48 px per step; density 2 is assumed when the metrics
		// are missing.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = (metrics != null) ? metrics.density : 2.0f;
		dragStepPx = (int)(16 * density);
	}

	public interface SliderListener {}

	@Override
    public final void onClick(View view) {
        if(view == null)
            return;
        int id = view.getId();
        // A tap on the label commits pendingValue and moves the seekbar to match, then redraws the
        // label in either case.
        if(id == R.id.tv_value) {
            if(pendingValue != currentValue) {
                currentValue = pendingValue;
				seekBar.setProgress((currentValue - baseValue) / step);
			}
            updateValueText(currentValue);

        } else if(id == R.id.tv_close) {
            if(listener != null) {
                // The cast requires listener to be a SliderValueListener. The step id picks which
                // panel step is closed.
                SliderValueListener stepListener = (SliderValueListener)listener;
                MenuPopup.dismiss();
                ActionHost host = stepListener.host;
                int stepId = stepListener.stepId;
                if(stepId == R.id.step1_silent)
                    host.startLowStep();
                else if(stepId == R.id.step2_voice)
                    host.startVoiceStep();
                else if(stepId == R.id.step3_cough)
                    host.startSilentStep();
                else if(stepId == R.id.step4_low)
                    host.startCoughStep();
                else if(stepId == R.id.step5_stoplen)
                    host.startGapStep();
                else if(stepId == R.id.step6_longlen)
                    host.startLongStep();
                // After the step method runs, the host redraws its UI.
                stepListener.host.refreshUi();
            }

        } else if(id == R.id.tv_start) {
            if(listener != null) {
                boolean retrieved = false;
                // While the progress bar is visible the start action does nothing.
                if(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                    retrieved = true;
                if(retrieved == false) {
                    SliderValueListener stepListener = (SliderValueListener)listener;
                    int value = currentValue;
                    MenuPopup.dismiss();
                    ActionHost host = stepListener.host;
                    int stepId = stepListener.stepId;
                    // Step ids map to currentValues slots 0 to 3, 6 and 7. Only the first and fourth
                    // steps call applyDefaults.
                    if(stepId == R.id.step1_silent) {
                        host.currentValues[0] = value;
                        host.applyDefaults();
                    } else if(stepId == R.id.step2_voice)
                        host.currentValues[1] = value;
                    else if(stepId == R.id.step3_cough)
                        host.currentValues[2] = value;
                    else if(stepId == R.id.step4_low) {
                        host.currentValues[3] = value;
                        host.applyDefaults();
                    } else if(stepId == R.id.step5_stoplen)
                        host.currentValues[6] = value;
                    else if(stepId == R.id.step6_longlen)
                        host.currentValues[7] = value;
                    stepListener.host.refreshUi();
                }
            }
        }
    }

	// implements OnTouchListener
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Both buttons share this handler; any view other than minusButton counts as plus, and the
		// cast assumes an ImageView.
		boolean minus = (view == minusButton) ? true : false;
		ImageView button = (ImageView)view;

		int action = event.getActionMasked();
		int x = (int)event.getRawX(), y = (int)event.getRawY();
		// Manhattan distance from the press point; one step is lost to a dead zone, so with
		// dragStepPx 32 a distance of 100 gives 100 / 32 - 1 = 2 steps, and anything under 32
		// gives -1.
		int dist = Math.abs(touchOrigin.x - x) + Math.abs(touchOrigin.y - y);
		int steps = (dist / dragStepPx) - 1;
		switch(action) {
			case MotionEvent.ACTION_DOWN:
				moving = false;
				// On a press the distance above comes from the previous origin, so only the
				// baseline, the new origin and the pressed image are set.
				startProgress = seekBar.getProgress();
				touchOrigin.set(x, y);
				updateButtonImage(button, true);
				break;
			case MotionEvent.ACTION_UP:
				// A tap that never moved is given one step so it nudges the value once.
				if(moving == false && steps < 1)
					steps = 1;
				moving = false;
				// No break follows, so the release also runs the move logic below with its final
				// step count.
				updateButtonImage(button, false);
			
			case MotionEvent.ACTION_MOVE:
				// Inside the dead zone nothing changes, but the event is still consumed.
				if(steps < 0)
					return true;
					
				moving = true;
				
				int progress = startProgress;
				if(minus == true)
					progress -= steps;
				else
					progress += steps;
					
				int value;
				// Negative progress clamps to baseValue.
				if(progress < 0)
					value = baseValue;
				else {
					// Example: baseValue 0, step 5, maxValue 64, startProgress 10 and plus with 4
					// steps gives progress 14 and value 70, capped to 64, and the seekbar is set
					// to 64 / 5 = 12.
					value = (progress * step) + baseValue;
					if(value > maxValue)
						value = maxValue;
				}
				
				// The seekbar and label change only when the value does, so repeated moves inside
				// one step do nothing.
				if(value != currentValue) {
					currentValue = value;
					seekBar.setProgress((currentValue - baseValue) / step);
					updateValueText(currentValue);
				}
				break;
			default:
				break;
		}
		// Every event is consumed, which keeps the press, move and release stream on this button.
		return true;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// Only key-down events are handled; Enter and D-pad center are left unconsumed, and any
		// other key goes to the seekbar's own key handling, which can move its progress.
		int action = event.getAction();
		if(action != KeyEvent.ACTION_DOWN)
			return false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				break;
			default:
			if(seekBar == null)
				return false;
			return seekBar.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// A user change outside a drag, such as from keys, is committed at once; during a drag or
		// for programmatic changes only the label follows, and the commit waits for
		// onStopTrackingTouch.
		if(fromUser == true && seeking == false)
			applyProgress(bar);
		else {
			int value = (progress * step) + baseValue;
			updateValueText(value);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
		seeking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
		// Ends the drag and commits the final progress only when it gives a value other than
		// currentValue.
		seeking = false;
		int progress = bar.getProgress();
		int value = (progress * step) + baseValue;
		if(value == currentValue)
			return;
		applyProgress(bar);
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	// ══════════════════════════════════════════════════════════
	//  Internal helpers
	// ══════════════════════════════════════════════════════════

	public final void applyProgress(SeekBar bar) {
		// Example: progress 3 with step 5 and baseValue 10 gives 25, which is stored before the
		// bar is reset to the matching progress and the label redrawn.
		int progress = bar.getProgress();
		int value = (progress * step) + baseValue;
		if(value == currentValue)
			return;
		currentValue = value;
		bar.setProgress((currentValue - baseValue) / step);
		updateValueText(currentValue);
	}

	public final void updateButtonImage(ImageView button, boolean pressed) {
		int resId = 0;
		if(button == minusButton)
			resId = pressed ? R.drawable.coordxminus32_pressed : R.drawable.coordxminus32;
		else if(button == plusButton)
			resId = pressed ? R.drawable.coordxplus32_pressed : R.drawable.coordxplus32;
		if(resId != 0)
			button.setImageResource(resId);
	}

	public final void updateValueText(int value) {
		// Without the label view or a format resource nothing is drawn.
		if(valueText == null || labelResId == 0)
			return;
		String str = null;
		// Example: value 25 with scaleFactor 2.0 and scaleDivisor 10.0 shows 5.00; with only
		// scaleDivisor 4.0 it shows 6.25.
		if(scaleDivisor == 0.0 && scaleFactor == 0.0)
			str = String.valueOf(value);
		else if(scaleDivisor != 0.0 && scaleFactor != 0.0)
			str = String.format("%.2f", (double)value * scaleFactor / scaleDivisor);
		else if(scaleFactor != 0.0)
			str = String.format("%.2f", (double)value * scaleFactor);
		else
			str = String.format("%.2f", (double)value / scaleDivisor);
		// labelResId is a format string that receives the number text as its argument.
		valueText.setText(getResources().getString(labelResId, str));
	}

	/**
	 * Always reports zero.
	 */
	public int getCustomCount() {
		return 0;
	}
}
