/*
 * Runs a six-step calibration screen. It keeps eight threshold values: a snapshot of
 * AppSettings.SettingsHolder in targetValues and an editable copy in currentValues. It also keeps
 * a BitSet of finished steps with per-step lowest and highest readings, and one UI row per step.
 * advanceStep starts or stops a recording whose mode follows currentStep. markStepDone records
 * completion, moves to the first unfinished step and derives missing thresholds in applyDefaults,
 * while the start…Step methods undo single steps. updateViews redraws every row and the status
 * area from this shared state; onCreate must allocate the arrays before the view code runs,
 * onPause pushes values into the settings and preferences, and onResume reads them back.
 */
package com.welralio.mictrigger;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.CalibBinding;

import java.util.Arrays;
import java.util.BitSet;

public class ActionHost extends BaseFragment {
    public static final int ZERO = 0;

    // Ornek sayisini saniye olarak yazar (44100 Hz)
    public static String formatSeconds(int samples, double scale) {
        // Converts a count of 44100 Hz samples to seconds with two decimals. A nonzero scale
        // multiplies the count first, so 256 with scale 64 gives 16384 / 44100 = 0.37, and 8192
        // with scale 0 gives 0.19. String.format uses the default locale, so the decimal separator
        // may be a comma.
        if (scale != 0.0d) {
            return String.format("%.2f", Double.valueOf((samples * scale) / 44100.0d));
        }
        if (scale != 0.0d) {
            return String.format("%.2f", Double.valueOf(samples * scale));
        }
        return String.format("%.2f", Double.valueOf(samples / 44100.0d));
    }

    /**
     * Paints one step row from three flags: done, active (a recording is running) and current (the
     * row is the step in progress). The target background and the active tint appear only when
     * current and active are both true. The arrow shows a go icon on the current row and a check
     * otherwise, and is hidden on rows that are neither current nor done. The progress bar shows
     * only on a current, unfinished row. Only done rows are clickable, so only they can open the
     * slider popup. The formatted span goes to row.title and the label resource to row.value,
     * which shares the arrow tint.
     */
    public static void bindStepRow(StepRow row, boolean done, boolean active, boolean current,
                            SpannableString titleData, ColorStateList activeColor, ColorStateList inactiveColor,
                            int iconRes, int titleRes) {
        row.root.setBackgroundResource(active && current
                ? R.drawable.item_child_background_target
                : R.drawable.item_child_background);
        int arrowRes = current ? R.drawable.ic_goarrow : R.drawable.ic_menu_checked;
        ColorStateList arrowTint = (current && active) ? activeColor : inactiveColor;
        row.arrow.setImageResource(arrowRes);
        row.arrow.setImageTintList(arrowTint);
        row.arrow.setVisibility((current || done) ? View.VISIBLE : View.INVISIBLE);
        row.progressBar.setVisibility((current && !done) ? View.VISIBLE : View.INVISIBLE);
        row.root.setClickable(done);
        row.title.setText(titleData);
        row.icon.setImageResource(iconRes);
        row.value.setText(titleRes);
        row.value.setTextColor(arrowTint);
    }

    /**
     * Opens a slider popup for a clicked row. The row id picks the label, the currentValues index,
     * the range and the step size; any other id returns before inflating. For the gap row, range
     * 4096–32768 with step 1024 gives a seekbar max of (32768 - 4096) / 1024 = 28, and a stored
     * 8192 starts at progress (8192 - 4096) / 1024 = 4. Only the long row gets scaleFactor 64, the
     * same factor updateStepViews uses when it formats that row.
     */
    public static void onStepClicked(ActionHost host, View view) {
        if (view == null) return;
        int vid = view.getId();
        int titleRes;
        double scaleFactor, scaleBase;

        int current;
        int minValue, maxValue, step;
        if (vid == R.id.step1_silent) {
            titleRes = R.string.calib_seekbar_silentvolume;
            current = host.currentValues[0];
            minValue = 50;
            maxValue = 5000;
            step = 50;
            scaleFactor = 0.0d;
            scaleBase = 0.0d;
        } else if (vid == R.id.step2_voice) {
            titleRes = R.string.calib_seekbar_voicevolume;
            current = host.currentValues[1];
            minValue = 100;
            maxValue = 8000;
            step = 100;
            scaleFactor = 0.0d;
            scaleBase = 0.0d;
        } else if (vid == R.id.step3_cough) {
            titleRes = R.string.calib_seekbar_coughtooloud;
            current = host.currentValues[2];
            minValue = 128;
            maxValue = 8192;
            step = 128;
            scaleFactor = 0.0d;
            scaleBase = 0.0d;
        } else if (vid == R.id.step4_low) {
            titleRes = R.string.calib_seekbar_whisperlowvolume;
            current = host.currentValues[3];
            minValue = 100;
            maxValue = 8000;
            step = 100;
            scaleFactor = 0.0d;
            scaleBase = 0.0d;
        } else if (vid == R.id.step5_stoplen) {
            titleRes = R.string.calib_seekbar_gapword;
            current = host.currentValues[6];
            minValue = 4096;
            maxValue = 32768;
            step = 1024;
            scaleFactor = 0.0d;
            scaleBase = 44100.0d;
        } else if (vid == R.id.step6_longlen) {
            titleRes = R.string.calib_seekbar_longword;
            current = host.currentValues[7];
            minValue = 128;
            maxValue = 512;
            step = 16;
            scaleFactor = 64.0d;
            scaleBase = 44100.0d;
        } else {
            return;
        }

        StrSliderView sv = (StrSliderView) LayoutInflater.from(host.getContext()).inflate(R.layout.popup_slider, null);
        // The listener is built with the host and the clicked row id, and the slider keeps it as
        // sv.listener.
        SliderValueListener listener = new SliderValueListener(host, vid);
        sv.baseValue = minValue;
        sv.maxValue = maxValue;
        sv.step = step;
        // Progress is computed below by dividing by sv.step, so a step under 1 is raised to 1 and
        // that division never meets zero; every branch above uses 16 or more.
        if (step < 1) {
            sv.step = 1;
        }
        sv.pendingValue = current;
        sv.listener = listener;
        // A stored value under the range, such as -1 for an unset value, starts the slider at
        // minValue instead of at a negative progress.
        if (current < minValue) {
            sv.pendingValue = minValue;
        }
        sv.currentValue = sv.pendingValue;
        sv.labelResId = titleRes;
        if (titleRes == 0) {
            sv.findViewById(R.id.tv_value).setVisibility(View.GONE);
        }
        sv.scaleDivisor = scaleBase;
        sv.scaleFactor = scaleFactor;
        // Integer division maps the value onto seekbar positions: a voice value of 1500 with base
        // 100 and step 100 gives progress 14.
        sv.startProgress = (sv.currentValue - sv.baseValue) / sv.step;
        sv.seekBar.setOnSeekBarChangeListener(sv);
        sv.seekBar.setMax((sv.maxValue - sv.baseValue) / sv.step);
        sv.seekBar.setKeyProgressIncrement(1);
        sv.seekBar.setProgress(sv.startProgress);
        sv.updateValueText(sv.currentValue);
        EmptyViewListener dismissListener = new EmptyViewListener();
        // The popup is anchored below the clicked row inside the fragment's own view, with an
        // EmptyViewListener as its dismiss listener.
        MenuPopup.showMenuBelow(sv, dismissListener, view, host.mView, 5, R.drawable.floating_list_background);
    }

    /**
     * Rounds to the nearest multiple of step, with halves going up, and uses minRoundValue as a
     * floor. roundUp(1249, 100, 100) is (1249 + 50) / 100 * 100 = 1200, and 1250 gives 1300. Any
     * value at or below 100, negatives included, returns 100 at once.
     */
    public static int roundUp(int value, int step, int minRoundValue) {
        if (value <= minRoundValue) return minRoundValue;
        return Math.max(minRoundValue, ((value + step / 2) / step) * step);
    }

    /**
     * Sorts the first n entries of values in place, so the caller's array order changes. It
     * returns the entry at rank n * percentile / 100, clamped to 0..n-1. With n = 10, percentile
     * 90 reads index 9, and percentile 100 also reads index 9. With n = 0 the clamp lands on index
     * 0 and returns whatever is stored there.
     */
    public static int percentile(int n, int percentile, int[] values) {
        Arrays.sort(values, 0, n);
        return values[Math.max(0, Math.min(n - 1, (n * percentile) / 100))];
    }

    /**
     * Copies one currentValues entry into the matching AppSettings.SettingsHolder field, using the
     * index mapping given at targetValues. Negative entries mark values that are unset or still
     * waiting to be derived; they are skipped and never overwrite a setting. idx must lie within
     * the array because it is read before the switch; indexes past 7 are then ignored.
     */
    public static void applyValue(int[] values, int idx) {
        if (values == null) return;
        int v = values[idx];
        if (v < 0) return;
        switch (idx) {
            case 0:
                AppSettings.SettingsHolder.silenceHigh = v;
                // Changing the silence level also calls resetBuffer on the settings holder; the
                // other indexes only assign.
                AppSettings.SettingsHolder.resetBuffer();
                break;
            case 1:
                AppSettings.SettingsHolder.loudHigh = v;
                break;
            case 2:
                AppSettings.SettingsHolder.coughVolume = v;
                break;
            case 3:
                AppSettings.SettingsHolder.voiceHigh = v;
                break;
            case 4:
                // Index 4 is written only when the setting already holds a positive value, so a
                // stored zero or negative clickNoiseHigh stays as it is.
                if (AppSettings.SettingsHolder.clickNoiseHigh > 0) {
                    AppSettings.SettingsHolder.clickNoiseHigh = v;
                }
                break;
            case 5:
                AppSettings.SettingsHolder.voiceReqHigh = v;
                break;
            case 6:
                AppSettings.SettingsHolder.clsStop = v;
                break;
            case 7:
                AppSettings.SettingsHolder.clsLong = v;
                break;
        }
    }

    /**
     * Assigned in onCreateView, replaced in onConfigurationChanged and cleared in onDestroyView.
     * updateViews and hideHint check it for null, while several helpers read it directly and need
     * a live view.
     */
    public CalibBinding binding;
    /**
     * Wrapper returned as the fragment's view, so onConfigurationChanged can swap the inflated
     * layout inside it without replacing the view itself.
     */
    public FrameLayout rootLayout;
    /**
     * Holds the activity's tracker only between onResume and onPause; applyDefaults updates the
     * tracker only while this is non-null.
     */
    public PeakTracker peakTracker = null;
    /**
     * Taken from progressImage in setupViews, so it is fetched again each time the layout is
     * rebuilt.
     */
    public ClipDrawable progressDrawable = null;
    public ImageView progressImage = null;
    /**
     * showStepHint reposts this to run 1500 ms after the latest hint, cancelling the pending run
     * first.
     */
    public StepHintHideRunnable hideRunnable = new StepHintHideRunnable(1, this);
    /**
     * The intro dialog from showIntroDialog. dismissDialog closes it and drops the reference, so
     * onPause leaves no dialog attached.
     */
    public AlertDialog calibDialog = null;
    public CalibrationRefreshRunnable tickRunnable = new CalibrationRefreshRunnable(3, this);
    /**
     * Settings snapshot taken in onCreate, index by index: 0 silenceHigh, 1 loudHigh, 2
     * coughVolume, 3 voiceHigh, 4 clickNoiseHigh, 5 voiceReqHigh, 6 clsStop, 7 clsLong. Steps 0–3
     * edit indexes 0–3, step 4 edits index 6 and step 5 edits index 7. The start…Step methods copy
     * from here to undo a step.
     */
    public int[] targetValues;
    /**
     * Working copy with the same eight indexes. applyValue pushes it into the settings, and a
     * negative entry means no usable value yet.
     */
    public int[] currentValues;
    /**
     * One bit per step 0–5. nextClearBit(0) gives the first unfinished step, or 6 once all six are
     * set, which the screen treats as the finished test phase.
     */
    public BitSet doneSteps;
    /**
     * Step in progress, 0–5, or 6 when every step is done. Outside onCreate it is set only from
     * doneSteps.nextClearBit(0) and never simply incremented.
     */
    public int currentStep;
    /**
     * Sample budget for the current step, set by resetForStep; 264600 is 6 * 44100, and any step
     * outside 0–5 leaves it at 0.
     */
    public int sampleLimit;
    public int sampleIndex;
    public long startSample;
    /**
     * Fixed buffers of 4096 entries filled by recordSample; entries beyond that are dropped.
     */
    public int[] sampleValuesA;
    public int[] sampleValuesB;
    /**
     * Fill counts for sampleValuesB and sampleValuesA. resetForStep zeroes both together and
     * recordSample advances both together.
     */
    public int pairCount;
    public int sampleCount;
    /**
     * Lowest and highest reading per step, -1 while the step is unmeasured. onPause saves them
     * under the calibval and calibmax keys, and onResume restores them and rebuilds doneSteps from
     * them.
     */
    public int[] minValues;
    public int[] maxValues;

    /**
     * Wires a freshly inflated layout: background, clock placement, tablet panel, button listeners
     * and the six row listeners. The row listeners are read from this.binding rather than from the
     * parameter, so callers assign this.binding first, as onCreateView and onConfigurationChanged
     * do. Each row fires clicks only while bindStepRow leaves it clickable, that is, when its step
     * is done.
     */
    public final void setupViews(CalibBinding binding, MainActivity activity) {
        ConstraintLayout inflatedView = (ConstraintLayout) binding.root;

        // The calibration grid bitmap is tiled across the whole layout background.
        BitmapDrawable grid = IconUtils.createTiledDrawable(R.drawable.bg_calibgrid, getResources());
        inflatedView.setBackground(grid);

        // clockPos is used directly as FrameLayout gravity. A value of 0 means no clock: the
        // layout is left untouched and the frame is hidden below.
        int clockPos = AppSettings.AppearanceSettings.clockPos;
        if (clockPos != 0) {
            FrameLayout.LayoutParams clockLp = (FrameLayout.LayoutParams) ((TextClock) binding.clockView).getLayoutParams();
            // The params are copied and replaced only when the gravity differs, so width, height
            // and margins are kept and a clock already in place is not relaid.
            if (clockLp != null && clockLp.gravity != clockPos) {
                FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(clockLp);
                newParams.gravity = clockPos;
                ((TextClock) binding.clockView).setLayoutParams(newParams);
            }
        }

        ((TextClock) binding.clockView).setTextColor(getResources().getColor(R.color.black, null));
        ((TextClock) binding.clockView).setBackgroundResource(R.color.colorBGCalibGrid);

        // INVISIBLE rather than GONE keeps the clock frame's space in the layout when the clock is
        // off.
        boolean isClockEnabled = (clockPos != 0);
        ((FrameLayout) binding.clockFrame).setVisibility(isClockEnabled ? View.VISIBLE : View.INVISIBLE);

        ((CalibLabels) binding.labels).tabletPanel.setVisibility(
                AppSettings.AppearanceSettings.rightNav && activity != null && activity.isTabletLayout()
                        ? View.VISIBLE : View.GONE);

        ((CalibLabels) binding.labels).hintButton.setOnClickListener(new TutorialClickListener(this, 0));
        ((CalibLabels) binding.labels).hintButton.setOnLongClickListener(new OwnerLongClickListener(this));
        ((StatusBinding) binding.statusBinding).micButton.setOnClickListener(new NextSearchSkipClickListener(0, this));
        ((StatusBinding) binding.statusBinding).testText.setOnClickListener(new ClickDispatcher(this, 0));
        ((StatusBinding) binding.statusBinding).progressContainer.setOnClickListener(new ClickHandler(0, this));
        ((StatusBinding) binding.statusBinding).returnButton.setOnClickListener(new ReturnClickListener(1, this));
        ((StatusBinding) binding.statusBinding).returnButton.setImageResource(R.drawable.ic_menu_return);
        ((CalibLabels) binding.labels).skipButton.setOnClickListener(new DefaultLengthsClickListener(1, this));
        ((CalibLabels) binding.labels).finishButton.setOnClickListener(new PopupClickDispatcher(2, this));
        ((CalibLabels) binding.labels).resetButton.setOnClickListener(new ClickListener(1, this));
        ((CalibLabels) binding.labels).nextButton.setOnClickListener(new TutorialClickListener(this, 1));

        // getDrawable must return a ClipDrawable, or the cast throws ClassCastException while the
        // view is being set up.
        progressImage = ((StatusBinding) binding.statusBinding).progressImage;
        progressDrawable = (ClipDrawable) progressImage.getDrawable();
        ((StatusBinding) binding.statusBinding).returnButton.setVisibility(View.VISIBLE);

        ((CalibLabels) this.binding.labels).silentRow.root.setOnClickListener(new StepEraseTileResetClickListener(0, this));
        ((CalibLabels) this.binding.labels).voiceRow.root.setOnClickListener(new StepHelpAddPageClickListener(0, this));
        ((CalibLabels) this.binding.labels).coughRow.root.setOnClickListener(new CalibrationClickListener(this, 0));
        ((CalibLabels) this.binding.labels).lowRow.root.setOnClickListener(new StepBillingHelpClickListener(0, this));
        ((CalibLabels) this.binding.labels).gapRow.root.setOnClickListener(new StepCloseSettingsPrevClickListener(0, this));
        ((CalibLabels) this.binding.labels).longRow.root.setOnClickListener(new ViewClickHandler(0, this));
    }

    /**
     * Zeroes all sample counters, then sets the sample budget for the given step; steps 0–5 all
     * get the same six-second budget.
     */
    public final void resetForStep(int step) {
        pairCount = 0;
        sampleCount = 0;
        sampleLimit = 0;
        sampleIndex = 0;
        startSample = 0;

        // 6 saniye, 44100 Hz
        if (step == 0) {
            sampleLimit = 264600;
        } else if (step == 2) {
            sampleLimit = 264600;
        } else if (step == 3) {
            sampleLimit = 264600;
        } else if (step == 1) {
            sampleLimit = 264600;
        } else if (step == 4 || step == 5) {
            // Before the gap and long steps record, the values measured so far (indexes 0, 1, 2, 3
            // and 5) are pushed into the settings, so the recording runs against them. Index 4 is
            // not pushed here.
            applyValue(currentValues, 0);
            applyValue(currentValues, 1);
            applyValue(currentValues, 2);
            applyValue(currentValues, 3);
            applyValue(currentValues, 5);
            sampleLimit = 264600;
        }
    }


    /**
     * Restores one working value from the settings snapshot, discarding its edit or derivation; an
     * index outside targetValues is ignored.
     */
    public final void copyTargetToCurrent(int index) {
        if (index >= 0 && index < targetValues.length) {
            currentValues[index] = targetValues[index];
        }
    }

    /**
     * Maps steps 0–5 to their rows and sets that row's progress bar; other steps do nothing.
     * binding must be live.
     */
    public final void setStepProgress(int step, int value) {
        StepRow row = null;
        if (step == 0) {
            row = ((CalibLabels) binding.labels).silentRow;
        } else if (step == 1) {
            row = ((CalibLabels) binding.labels).voiceRow;
        } else if (step == 2) {
            row = ((CalibLabels) binding.labels).coughRow;
        } else if (step == 3) {
            row = ((CalibLabels) binding.labels).lowRow;
        } else if (step == 4) {
            row = ((CalibLabels) binding.labels).gapRow;
        } else if (step == 5) {
            row = ((CalibLabels) binding.labels).longRow;
        }
        if (row != null) {
            row.progressBar.setProgress(value);
        }
    }

    /**
     * Formats the gap row (step 4, index 6) or the long row (step 5, index 7) in seconds; other
     * steps get an empty string. An unfinished step shows the snapshot value, shrunk to 0.8 and in
     * the secondary color. A finished step shows the working value plainly when it matches the
     * snapshot. Otherwise it shows the snapshot, then the arrow, then the working value, with only
     * the snapshot part shrunk and greyed.
     */
    public final SpannableString formatStepValue(int step, double scale) {
        int targetValue = 0;
        int currentValue = 0;
        if (step == 4) {
            targetValue = targetValues[6];
            currentValue = currentValues[6];
        } else if (step == 5) {
            targetValue = targetValues[7];
            currentValue = currentValues[7];
        } else {
            return new SpannableString("");
        }
        if (doneSteps.get(step)) {
            String currentText = formatSeconds(currentValue, scale);
            CharSequence suffix;
            if (targetValue == currentValue) {
                suffix = getString(R.string.pref_postfix_sec);
                return new SpannableString(StringOutlines.newBuilder(currentText).append(suffix).toString());
            } else {
                String targetText = formatSeconds(targetValue, scale);
                String combined = StringOutlines.concat(targetText, "→ ", currentText);
                suffix = getString(R.string.pref_postfix_sec);
                SpannableString spannable = new SpannableString(StringOutlines.newBuilder(combined).append(suffix).toString());
                int targetLen = targetText.length();
                // The span covers the snapshot text plus the two characters of the arrow and its
                // space: a snapshot of "0.19" gives 4 + 2 = 6.
                int smallLen = 2 + targetLen;
                spannable.setSpan(new RelativeSizeSpan(0.8f), 0, smallLen, 0);
                spannable.setSpan(new ForegroundColorSpan(resolveColor(R.color.colorTextSecondary)), 0, smallLen, 0);
                return spannable;
            }
        }
        String targetText = formatSeconds(targetValue, scale) + getString(R.string.pref_postfix_sec);
        SpannableString spannable = new SpannableString(targetText);
        int len = spannable.length();
        spannable.setSpan(new RelativeSizeSpan(0.8f), 0, len, 0);
        spannable.setSpan(new ForegroundColorSpan(resolveColor(R.color.colorTextSecondary)), 0, spannable.length(), 0);
        return spannable;
    }

    /**
     * Applies the same three cases as formatStepValue to the level rows 0–3, wrapping numbers in
     * the given prefix and suffix. When the step is done and the working value differs, the text
     * is prefix, snapshot, suffix and "→ ", followed by the working value. A negative working
     * value is shown as its absolute value, without prefix or suffix.
     */
    public final SpannableString formatRangeText(int step, String prefix, String suffix) {
        int targetValue = 0;
        int currentValue = 0;
        if (step == 0) {
            targetValue = targetValues[0];
            currentValue = currentValues[0];
        } else if (step == 1) {
            targetValue = targetValues[1];
            currentValue = currentValues[1];
        } else if (step == 2) {
            targetValue = targetValues[2];
            currentValue = currentValues[2];
        } else if (step == 3) {
            targetValue = targetValues[3];
            currentValue = currentValues[3];
        } else {
            return new SpannableString("");
        }
        if (doneSteps.get(step)) {
            if (targetValue == currentValue) {
                return new SpannableString(prefix + currentValue + suffix);
            } else {
                String targetText = String.valueOf(targetValue);
                String currentText = String.valueOf(Math.abs(currentValue));
                String combined = prefix + targetText + suffix + "→ ";
                StringBuilder resultBuilder = StringOutlines.newBuilder(combined);
                if (currentValue < 0) {
                    resultBuilder.append(currentText);
                } else {
                    resultBuilder.append(prefix).append(currentText).append(suffix);
                }
                String result = resultBuilder.toString();
                SpannableString spannable = new SpannableString(result);
                int prefixLen = prefix.length();
                int sizeLabel = prefixLen + targetText.length();
                int endOfSize = sizeLabel + suffix.length();
                // The span end counts the prefix, the snapshot, the suffix and the arrow with its
                // space; for a negative working value it also counts that number, so the whole
                // line is shrunk and greyed. With "(", 300, ")" and working value 450, the text is
                // "(300)→ (450)" and the span ends at 1 + 3 + 1 + 2 = 7. With working value -900,
                // the text is "(300)→ 900" and the span ends at 10, the full length.
                int startColor = 2 + endOfSize + (currentValue < 0 ? currentText.length() : 0);
                spannable.setSpan(new RelativeSizeSpan(0.8f), 0, startColor, 0);
                spannable.setSpan(new ForegroundColorSpan(resolveColor(R.color.colorTextSecondary)), 0, startColor, 0);
                return spannable;
            }
        }
        String display = prefix + targetValue + suffix;
        SpannableString spannable = new SpannableString(display);
        int end = spannable.length();
        spannable.setSpan(new RelativeSizeSpan(0.8f), 0, end, 0);
        spannable.setSpan(new ForegroundColorSpan(resolveColor(R.color.colorTextSecondary)), 0, spannable.length(), 0);
        return spannable;
    }

    /**
     * Appends one pair while the A buffer has room and drops it otherwise. Both counters start at
     * zero in resetForStep and grow together here, so the check on sampleCount also bounds
     * pairCount.
     */
    public final void recordSample(int sampleA, int sampleB) {
        if (sampleCount >= sampleValuesA.length) return;
        sampleValuesA[sampleCount] = sampleA;
        sampleValuesB[pairCount] = sampleB;
        sampleCount++;
        pairCount++;
    }

    /**
     * Reattaches the page frame through the activity. It does nothing when the fragment is
     * detached, the frame is missing or no activity is found, so callers need not check these.
     */
    public final void refreshHeader() {
        if (!isAdded()) return;
        BaseActivity activity = getMainActivity();
        if (((CalibLabels) binding.labels).pageFrame == null || activity == null) return;
        activity.attachPageView(((CalibLabels) binding.labels).pageFrame);
    }

    /**
     * Dismisses the dialog only if it is showing, then forgets the reference either way, so a
     * later call does nothing.
     */
    public final void dismissDialog() {
        if (calibDialog != null && calibDialog.isShowing()) {
            calibDialog.dismiss();
        }
        if (calibDialog != null) {
            calibDialog = null;
        }
    }

    /**
     * Checks binding before touching the blink view, so it can also run after the view is gone.
     */
    public final void hideHint() {
        if (binding != null && ((StatusBinding) binding.statusBinding).blinkView.getVisibility() == LinearLayout.VISIBLE) { // Animasyonu durdur
            ((StatusBinding) binding.statusBinding).blinkView.clearAnimation();
            ((StatusBinding) binding.statusBinding).blinkView.setVisibility(View.GONE);
        }
    }

    /**
     * Allocates all calibration state once, before any view exists: six step slots for doneSteps
     * and the min/max arrays, each starting at -1, and eight threshold values read from the
     * settings.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doneSteps = new BitSet(6);
        minValues = new int[6];
        maxValues = new int[6];
        for (int i = 0; i < 6; ++i) minValues[i] = -1;
        for (int i = 0; i < 6; ++i) maxValues[i] = -1;
        targetValues = new int[]{
                AppSettings.SettingsHolder.silenceHigh, AppSettings.SettingsHolder.loudHigh,
                AppSettings.SettingsHolder.coughVolume, AppSettings.SettingsHolder.voiceHigh,
                AppSettings.SettingsHolder.clickNoiseHigh, AppSettings.SettingsHolder.voiceReqHigh,
                AppSettings.SettingsHolder.clsStop, AppSettings.SettingsHolder.clsLong};
        // currentValues is a separate copy, so edits and derivations leave targetValues intact as
        // the undo source.
        currentValues = new int[8];
        System.arraycopy(targetValues, 0, currentValues, 0, 8);
        currentStep = 0;
        sampleLimit = 0;
        sampleIndex = 0;
        startSample = 0L;
        // Each buffer holds 4096 entries; recordSample drops anything past that.
        sampleValuesA = new int[4096];
        sampleValuesB = new int[4096];
        pairCount = 0;
        sampleCount = 0;
    }

    /**
     * Until every step is done, this acts as advanceStep. With currentStep at 6 it toggles a test
     * recording instead. A running recording is stopped. Otherwise, if recording is possible, all
     * eight working values are pushed into the settings first, so the test in mode 1 runs with
     * them.
     */
    public final void onNextClick(View view) {
        boolean finished;
        finished = this.currentStep >= 6;
        if (!finished) {
            advanceStep();
        } else {
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.prepareToggle();
                if (activity.isRecording()) {
                    activity.stopRecording();
                } else if (activity.canRecord()) {
                    if (currentValues != null) {
                        for (int i = 0; i < currentValues.length; ++i) {
                            applyValue(currentValues, i);
                        }
                    }
                    activity.startRecording(1);
                }
            }
            // The views are repainted in both cases; a null activity makes updateStepViews return
            // early.
            updateViews(activity);
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // binding is assigned before setupViews because the row listeners there are read from
        // this.binding.
        binding = CalibBinding.inflate(inflater, container);
        MainActivity activity = getMainActivity();
        setupViews(binding, activity);
        // The inflated layout is wrapped in a plain FrameLayout so it can be swapped later; see
        // rootLayout.
        rootLayout = new FrameLayout(activity);
        rootLayout.addView((ConstraintLayout) binding.root);
        return rootLayout;
    }


    /**
     * Redoes step 2, whose value is index 2. It stops any recording, restores indexes 2, 4 and 5
     * from the snapshot, clears step 2's readings and progress, then moves to the first unfinished
     * step. With all steps done this gives currentStep 2; if step 0 is also unfinished, it gives
     * 0. Indexes 4 and 5 are restored here as in the other level resets, since applyDefaults can
     * overwrite them.
     */
    public final void startSilentStep() {
        BaseActivity activity = getMainActivity();
        if (activity != null) {
            activity.stopRecording();
            copyTargetToCurrent(2);
            copyTargetToCurrent(4);
            copyTargetToCurrent(5);
            clearStep(2);
            setStepProgress(2, 0);
            currentStep = doneSteps.nextClearBit(0);
            resetForStep(currentStep);
            updateViews(activity);
        }
    }

    /**
     * Redoes step 5. Only index 7 is restored, then the step and its progress are cleared and
     * currentStep becomes the first unfinished step.
     */
    public final void startLongStep() {
        BaseActivity activity = getMainActivity();
        if (activity != null) {
            activity.stopRecording();
            copyTargetToCurrent(7);
            clearStep(5);
            setStepProgress(5, 0);
            currentStep = doneSteps.nextClearBit(0);
            resetForStep(currentStep);
            updateViews(activity);
        }
    }

    /**
     * The binding is dropped with the view, so later updateViews calls see null and skip view
     * work.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Redoes step 1 with index 1, restoring indexes 4 and 5 as well, in the same order as the
     * other level resets.
     */
    public final void startVoiceStep() {
        BaseActivity activity = getMainActivity();
        if (activity != null) {
            activity.stopRecording();
            copyTargetToCurrent(1);
            copyTargetToCurrent(4);
            copyTargetToCurrent(5);
            clearStep(1);
            setStepProgress(1, 0);
            currentStep = doneSteps.nextClearBit(0);
            resetForStep(currentStep);
            updateViews(activity);
        }
    }

    /**
     * Redoes step 3 with index 3, restoring indexes 4 and 5 as well, in the same order as the
     * other level resets.
     */
    public final void startCoughStep() {
        BaseActivity activity = getMainActivity();
        if (activity != null) {
            activity.stopRecording();
            copyTargetToCurrent(3);
            copyTargetToCurrent(4);
            copyTargetToCurrent(5);
            clearStep(3);
            setStepProgress(3, 0);
            currentStep = doneSteps.nextClearBit(0);
            resetForStep(currentStep);
            updateViews(activity);
        }
    }

    /**
     * Redoes step 0 with index 0, restoring indexes 4 and 5 as well. Step 0 is the lowest bit, so
     * currentStep always becomes 0 here.
     */
    public final void startLowStep() {
        BaseActivity activity = getMainActivity();
        if (activity != null) {
            activity.stopRecording();
            copyTargetToCurrent(0);
            copyTargetToCurrent(4);
            copyTargetToCurrent(5);
            clearStep(0);
            setStepProgress(0, 0);
            currentStep = doneSteps.nextClearBit(0);
            resetForStep(currentStep);
            updateViews(activity);
        }
    }

    /**
     * Tears down in a fixed order. The tracker reference is dropped first, then popups and the
     * hint are closed. Every working value is pushed into the settings, then settings and step
     * data are written to preferences, and only then is the page frame emptied.
     */
    @Override
    public final void onPause() {
        peakTracker = null;
        dismissDialog();
        MenuPopup.dismiss();
        hideHint();
        if (currentValues != null) {
            for (int i = 0; i < currentValues.length; ++i) {
                applyValue(currentValues, i);
            }
        }
        ThemedMainActivity activity = getMainActivity();
        if (activity != null) {
            AppSettings.SettingsHolder.saveAudioParams(activity.prefs);
            SharedPreferences prefs = activity.prefs;
            BitSet done = doneSteps;
            int[] mins = minValues;
            int[] maxes = maxValues;
            // Each step writes its min and max only when done, and -1 otherwise, so onResume
            // treats unfinished steps as undone even if their arrays held old numbers.
            if (done != null && mins != null && maxes != null && mins.length == maxes.length) {
                android.content.SharedPreferences.Editor editor = prefs.edit();
                for (int i = 0; i < mins.length; ++i) {
                    editor.putInt("calibval" + i, done.get(i) ? mins[i] : -1)
                            .putInt("calibmax" + i, done.get(i) ? maxes[i] : -1);
                }
                editor.apply();
            }
            // initcalib is set once steps 0–3 are all done, that is, when the first clear bit lies
            // beyond 3; nothing here clears it.
            if (doneSteps.nextClearBit(0) > 3) {
                activity.prefs.edit().putBoolean("initcalib", true).apply();
            }
        }
        removeContent();
        super.onPause();
    }

    /**
     * Redoes step 4. Only index 6 is restored, then the step and its progress are cleared and
     * currentStep becomes the first unfinished step.
     */
    public final void startGapStep() {
        BaseActivity activity = getMainActivity();
        if (activity != null) {
            activity.stopRecording();
            copyTargetToCurrent(6);
            clearStep(4);
            setStepProgress(4, 0);
            currentStep = doneSteps.nextClearBit(0);
            resetForStep(currentStep);
            updateViews(activity);
        }
    }

    /**
     * Hands the level values to the activity's tracker: lastX from index 2, lowBound from 3 and
     * highBound from 1. It keeps the tracker for applyDefaults, restores step data from
     * preferences, picks the first unfinished step and repaints. The intro dialog is shown only
     * while tutorial flag 16 is not yet set.
     */
    @Override
    public final void onResume() {
        super.onResume();
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.peakTracker.hit = true;
            activity.peakTracker.lastX = currentValues[2];
            activity.peakTracker.lowBound = currentValues[3];
            activity.peakTracker.highBound = currentValues[1];
            peakTracker = activity.peakTracker;

            SharedPreferences prefs = activity.prefs;
            BitSet done = doneSteps;
            int[] mins = minValues;
            int[] maxes = maxValues;
            if (done != null && mins != null && maxes != null && mins.length == maxes.length) {
                // doneSteps is rebuilt from scratch. A step counts as done when either stored
                // number is 0 or more, and missing keys read as -1, so a first run starts with no
                // steps done and currentStep 0.
                done.clear();
                for (int i = 0; i < mins.length; ++i) {
                    int min = prefs.getInt("calibval" + i, -1);
                    int max = prefs.getInt("calibmax" + i, -1);
                    mins[i] = min;
                    maxes[i] = max;
                    if (min >= 0 || max >= 0) {
                        done.set(i);
                    }
                }
            }

            currentStep = doneSteps.nextClearBit(0);
            AppSettings.AppearanceSettings.loadLabels(activity.getDisplayMode(), getResources(), activity.prefs);
            updateViews(activity);

            // The title is padded with one space on each side.
            activity.animatePageTitle(new SpannableString(StringOutlines.newBuilder(" ").append(getText(R.string.title_calibration)).append(" ").toString()));

            if (!AppSettings.hasTutorialFlag(16, activity.prefs)) {
                AppSettings.setTutorialFlag(16, activity.prefs);
                showIntroDialog();
            }
        }
        // Runs even without an activity, because refreshHeader does its own checks.
        refreshHeader();
    }

    /**
     * Toggles recording for the current step. prepareToggle runs first, and a running recording is
     * stopped. Otherwise, if recording is possible, the counters are reset and the step records in
     * mode currentStep + 2, from step 0 → 2 to step 5 → 7. At step 6 it pops the whole back stack
     * instead: flag 1 is POP_BACK_STACK_INCLUSIVE with a null name. The views are repainted
     * whatever happened.
     */
    public final void advanceStep() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.prepareToggle();
            if (activity.isRecording()) {
                activity.stopRecording();
            } else if (activity.canRecord()) {
                resetForStep(currentStep);
                if (currentStep < 6) {
                    int targetMode;
                    if (currentStep == 1) {
                        targetMode = 3;
                    } else if (currentStep == 2) {
                        targetMode = 4;
                    } else if (currentStep == 3) {
                        targetMode = 5;
                    } else if (currentStep == 4) {
                        targetMode = 6;
                    } else if (currentStep == 5) {
                        targetMode = 7;
                    } else {
                        targetMode = 2;
                    }
                    activity.startRecording(targetMode);
                } else {
                    activity.getSupportFragmentManager().popBackStack(null, 1);
                    activity.getSupportFragmentManager().findFragmentByTag("0");
                }
            }
        }
        updateViews(activity);
    }

    /**
     * Shows a short label with an icon for a detected event. Each listed bucket value picks its
     * own icon, and any other value gets the gray one. The pending hide is removed before
     * reposting, so a burst of events keeps the label up until 1500 ms after the last one. binding
     * must be live.
     */
    public final void showStepHint(int dbBucket) {
        int iconRes;
        if (dbBucket == 4) {
            iconRes = R.drawable.ic_lowshort;
        } else if (dbBucket == 8) {
            iconRes = R.drawable.ic_lowlong;
        } else if (dbBucket == 16) {
            iconRes = R.drawable.ic_loudshort;
        } else if (dbBucket == 32) {
            iconRes = R.drawable.ic_loudlong;
        } else if (dbBucket == 256) {
            iconRes = R.drawable.ic_lowgap;
        } else if (dbBucket == 512) {
            iconRes = R.drawable.ic_loudgap;
        } else if (dbBucket == 1024) {
            iconRes = R.drawable.ic_coughshort;
        } else {
            iconRes = R.drawable.ic_noisegray;
        }

        int labelRes = NoiseHistogram.labelFor(dbBucket);
        handler.removeCallbacks(hideRunnable);
        ((StatusBinding) binding.statusBinding).testText.setText(labelRes);
        ((StatusBinding) binding.statusBinding).testText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        ((StatusBinding) binding.statusBinding).testText.setVisibility(View.VISIBLE);
        handler.postDelayed(hideRunnable, 1500L);
    }

    /**
     * Builds the intro dialog from initial_calib. Back can cancel it, but a touch outside cannot.
     * Keeping it in calibDialog lets onPause dismiss it. Insets are applied after show.
     */
    public final void showIntroDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.initial_calib, null);
        TextView closeText = layout.findViewById(R.id.tv_close);
        if (closeText != null) {
            closeText.setOnClickListener(new CalibrationClickListener(this, 1));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_TutorialDialog_Wrap);
        builder.setView(layout);
        builder.setCancelable(true);
        calibDialog = builder.create();
        calibDialog.setCanceledOnTouchOutside(false);
        calibDialog.setOnCancelListener(new CancelListener(0, this));
        calibDialog.show();
        MainFragment.applyDialogInsets(calibDialog, layout);
    }

    /**
     * Repaints with the current activity, which may be null.
     */
    public final void refreshUi() {
        updateViews(getMainActivity());
    }

    /**
     * Repaints the mode icon and the mic button, then the rows and the status area. recording is
     * false whenever the activity or the binding is missing. The activity is cast to MainActivity
     * for updateStepViews, so callers pass a MainActivity or null. synchronized serializes
     * repaints on this fragment.
     */
    public final synchronized void updateViews(BaseActivity activity) {
        if (!isAdded()) return;
        if (binding != null) {
            ((StatusBinding) binding.statusBinding).modeIcon.setImageResource(R.drawable.ic_mode_calibration);
            if (activity != null)
                ((StatusBinding) binding.statusBinding).modeIcon.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(R.color.colorBGCalibGrid)));
        }

        boolean recording = activity != null && binding != null && activity.isRecording();
        if (activity != null && binding != null) {
            ((StatusBinding) binding.statusBinding).micButton.setImageResource(
                    recording ? R.drawable.btn_circle_micsettings_on : R.drawable.btn_circle_mic_off);
        }

        updateStepViews((MainActivity) activity, recording);
    }

    /**
     * Fills each row with bindStepRow, then sets the status area for one of three states:
     * recording, finished and idle (currentStep 6), or waiting to start a step. The reset button
     * shows once steps 0–3 are done. The next button shows only once steps 4 and 5 are both done,
     * because only then does nextClearBit(4) pass 5. With steps 0–4 done it returns 5 and the
     * button stays hidden.
     */
    public final void updateStepViews(MainActivity activity, boolean isRecording) {
        if (activity == null || binding == null) return;

        ColorStateList activeTint = ColorStateList.valueOf(activity.getColor(R.color.colorTextStep));
        ColorStateList inactiveTint = activity.getColorStateList(R.color.text);
        CalibLabels labels = (CalibLabels) binding.labels;
        StatusBinding statusBinding = (StatusBinding) binding.statusBinding;

        boolean complete;
        String statusText;
        int statusDrawable;
        boolean showProgress;

        // The level rows use distinct brackets around their numbers: parentheses for silence, plus
        // signs for voice and low, square brackets for cough.
        bindStepRow(labels.silentRow, doneSteps.get(0), isRecording, currentStep == 0, formatRangeText(0, "(", ")"),
                activeTint, inactiveTint, R.drawable.ic_menu_noise, R.string.calib_step_silentvolume);

        bindStepRow(labels.voiceRow, doneSteps.get(1), isRecording, currentStep == 1, formatRangeText(1, "+", " "),
                activeTint, inactiveTint, R.drawable.ic_menucolor_loud, R.string.calib_step_voicevolume);

        bindStepRow(labels.coughRow, doneSteps.get(2), isRecording, currentStep == 2, formatRangeText(2, "[", "]"),
                activeTint, inactiveTint, R.drawable.ic_menucolor_tooloud, R.string.calib_step_coughtooloud);

        bindStepRow(labels.lowRow, doneSteps.get(3), isRecording, currentStep == 3, formatRangeText(3, "+", " "),
                activeTint, inactiveTint, R.drawable.ic_menucolor_low, R.string.calib_step_whisperlowvolume);

        bindStepRow(labels.gapRow, doneSteps.get(4), isRecording, currentStep == 4, formatStepValue(4, 0.0d),
                activeTint, inactiveTint, R.drawable.ic_menu_gap, R.string.calib_step_gapword);

        // The long row is formatted with scale 64, matching its slider, so a stored 256 reads 256
        // * 64 / 44100 = 0.37 seconds.
        bindStepRow(labels.longRow, doneSteps.get(5), isRecording, currentStep == 5, formatStepValue(5, 64.0d),
                activeTint, inactiveTint, R.drawable.ic_menu_long, R.string.calib_step_longword);

        // While recording, the hint is hidden, and statusDrawable stays 0, which hides panelText
        // as well. At step 6 the test text and the progress image are shown.
        if (isRecording) {
            hideHint();
            complete = currentStep >= 6;
            if (!complete) {
                int messageId = 0;
                if (currentStep == 0) {
                    messageId = R.string.calib_during_silentvolume;
                } else if (currentStep == 1) {
                    messageId = R.string.calib_during_surprisevolume;
                } else if (currentStep == 2) {
                    messageId = R.string.calib_during_coughvolume;
                } else if (currentStep == 3) {
                    messageId = R.string.calib_during_lowvoicevolume;
                } else if (currentStep == 4) {
                    messageId = R.string.calib_during_stopdist;
                } else if (currentStep == 5) {
                    messageId = R.string.calib_during_longlen;
                }
                statusText = messageId == 0 ? "" : getString(messageId);
                showProgress = false;
                statusDrawable = 0;
            } else {
                statusDrawable = 0;
                statusText = getString(R.string.calib_during_test);
                showProgress = true;
            }
        } else if (currentStep >= 6) {
            hideHint();

            statusDrawable = R.drawable.ic_menu_return;
            statusBinding.panelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_return, 0, 0, 0);
            statusBinding.panelText.setText(R.string.calib_taptofinish);

            statusText = getString(R.string.calib_taptoadjust);
            statusBinding.testText.setText(R.string.calib_taptotest);
            statusBinding.testText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lowloudtest, 0, 0, 0);
            showProgress = true;
        } else {
            // The blink starts only when the view is not yet visible, so repeated repaints do not
            // restart it. Alpha runs from 1 to 0 over 500 ms and back, forever, until hideHint
            // clears it.
            if (binding != null && statusBinding.blinkView.getVisibility() != LinearLayout.VISIBLE) {
                android.view.animation.Animation a = new android.view.animation.AlphaAnimation(1.0f, 0.0f);
                a.setDuration(500);
                a.setInterpolator(new StepInterpolator());
                a.setRepeatCount(android.view.animation.Animation.INFINITE);
                a.setRepeatMode(android.view.animation.Animation.REVERSE);
                statusBinding.blinkView.startAnimation(a);
                statusBinding.blinkView.setVisibility(View.VISIBLE);
            }
            // All progress bars are zeroed while no step is recording.
            setStepProgress(0, 0);
            setStepProgress(1, 0);
            setStepProgress(2, 0);
            setStepProgress(3, 0);
            setStepProgress(4, 0);
            setStepProgress(5, 0);

            int startMessage = 0;
            if (currentStep == 0) {
                startMessage = R.string.calib_start_silentvolume;
            } else if (currentStep == 1) {
                startMessage = R.string.calib_start_surprisevolume;
            } else if (currentStep == 2) {
                startMessage = R.string.calib_start_coughvolume;
            } else if (currentStep == 3) {
                startMessage = R.string.calib_start_lowvoicevolume;
            } else if (currentStep == 4) {
                startMessage = R.string.calib_start_stopdist;
            } else if (currentStep == 5) {
                startMessage = R.string.calib_start_longlen;
            }

            statusText = getString(R.string.calib_taptostart);
            statusDrawable = 0;
            if (currentStep == 0) {
                statusDrawable = R.drawable.ic_menu_noise;
            } else if (currentStep == 1) {
                statusDrawable = R.drawable.ic_menucolor_loud;
            } else if (currentStep == 2) {
                statusDrawable = R.drawable.ic_coughshort;
            } else if (currentStep == 3) {
                statusDrawable = R.drawable.ic_menucolor_low;
            } else if (currentStep == 4) {
                statusDrawable = R.drawable.ic_menu_gap;
            } else if (currentStep == 5) {
                statusDrawable = R.drawable.ic_menu_long;
            }

            statusBinding.panelText.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, 0, 0, 0);
            statusBinding.panelText.setText(startMessage);
            showProgress = false;
        }

        // testText and progressImage show only in the two step-6 states, and panelText shows only
        // when a drawable was chosen.
        statusBinding.testText.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        statusBinding.progressImage.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
        statusBinding.statusText.setText(statusText);
        statusBinding.statusText.setTextColor(isRecording ? activeTint : inactiveTint);
        statusBinding.panelText.setVisibility(statusDrawable == 0 ? View.GONE : View.VISIBLE);
        labels.resetButton.setVisibility(doneSteps.nextClearBit(0) >= 4 ? View.VISIBLE : View.GONE);
        labels.nextButton.setVisibility(doneSteps.nextClearBit(4) > 5 ? View.VISIBLE : View.GONE);
    }

    /**
     * Empties and hides the page frame; refreshHeader attaches content to it again.
     */
    public final void removeContent() {
        if (!isAdded()) return;
        if (((CalibLabels) binding.labels).pageFrame != null) {
            ((CalibLabels) binding.labels).pageFrame.removeAllViews();
            ((CalibLabels) binding.labels).pageFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the layout in place. Old page content is removed first. A new binding is inflated
     * without a parent and wired by setupViews, the header is reattached to the new frame, and the
     * new root is added to rootLayout. The state arrays are fields, so the final repaint restores
     * every row and the status area from them.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        removeContent();
        rootLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = CalibBinding.inflate(inflater, null);
        MainActivity activity = getMainActivity();
        setupViews(binding, activity);
        refreshHeader();
        rootLayout.addView((ConstraintLayout) binding.root);
        updateViews(activity);
    }

    /**
     * Reloads the labels for the display mode and repaints; a detached fragment or a missing
     * activity is ignored.
     */
    @Override
    public final void refreshContent() {
        if (!isAdded()) return;
        MainActivity activity = getMainActivity();
        if (activity != null) {
            AppSettings.AppearanceSettings.loadLabels(activity.getDisplayMode(), getResources(), activity.prefs);
            updateViews(activity);
        }
    }

    // Olculen degerlerden eksik esikleri turetir
    public final void applyDefaults() {
        boolean changed = false;
        // Index 3 is the midpoint of the lowest readings of steps 3 and 0, rounded to 100: 900 and
        // 300 give 600.
        if (currentValues[3] < 0 && doneSteps.get(0)) {
            int current = minValues[3] + minValues[0];
            current /= 2;
            currentValues[3] = current;
            currentValues[3] = roundUp(current, 100, 100);
            changed = true;
        }
        // Index 1 is the midpoint of the lowest readings of steps 1 and 3, rounded the same way:
        // 2000 and 900 give 1450, which roundUp turns into 1500.
        if (currentValues[1] < 0 && doneSteps.get(3)) {
            int current = minValues[1] + minValues[3];
            current /= 2;
            currentValues[1] = current;
            currentValues[1] = roundUp(current, 100, 100);
            changed = true;
        }
        // A negative index 2 holds a negated estimate. The sign is flipped, and the value is
        // lowered by half of how far step 2's highest reading exceeds step 1's, then rounded to
        // 128. For -2000 with highs of 3000 and 2400, that is 2000 - 300 = 1700, and (1700 + 64) /
        // 128 * 128 = 1664.
        if (currentValues[2] < 0 && doneSteps.get(1)) {
            currentValues[2] = -currentValues[2];
            if (maxValues[2] > maxValues[1]) {
                currentValues[2] -= (maxValues[2] - maxValues[1]) / 2;
            }
            currentValues[2] = roundUp(currentValues[2], 128, 128);
            changed = true;
        }
        // Index 5 sits above step 0's highest reading by half the gap to step 3's highest, clamped
        // to 200–800 and rounded to 50. Index 4 is the larger of two thirds of step 3's highest
        // and step 0's highest plus three times step 3's lowest, rounded to 100. With highs of 400
        // and 2400 and a low of 900, half the gap is 1000, clamped to 800, giving 1200. Index 4 is
        // then max(1600, 3100) = 3100.
        if (doneSteps.get(0) && doneSteps.get(3)) {
            int range = maxValues[3] - maxValues[0];
            int delta = Math.max(range / 2, 200);
            delta = Math.min(delta, 800);
            currentValues[5] = maxValues[0] + delta;
            currentValues[5] = roundUp(currentValues[5], 50, 50);
            currentValues[4] = Math.max((maxValues[3] * 2) / 3, maxValues[0] + (minValues[3] * 3));
            currentValues[4] = roundUp(currentValues[4], 100, 100);
        }
        // The tracker gets the same index mapping as in onResume. peakTracker is null after
        // onPause, so derivations made then reach only currentValues.
        if (changed && peakTracker != null) {
            peakTracker.hit = true;
            peakTracker.lastX = currentValues[2];
            peakTracker.lowBound = currentValues[3];
            peakTracker.highBound = currentValues[1];
        }
    }

    /**
     * Marks a step finished and moves to the first unfinished step, not simply step + 1, so an
     * earlier step that was reset comes first; the counters are reset for that step. Finishing a
     * level step (0–3) also runs applyDefaults. The posted task runs later from the handler's
     * queue, after this call returns.
     */
    public final void markStepDone(int step) {
        doneSteps.set(step);
        currentStep = doneSteps.nextClearBit(0);
        resetForStep(currentStep);
        if (step == 0 || step == 1 || step == 2 || step == 3) {
            doneSteps.set(step);
            applyDefaults();
        }
        handler.post(new ScheduledTask(this, 1));
    }

    /**
     * Marks a step unfinished and sets its min and max to -1, so onPause stores -1 for it.
     */
    public final void clearStep(int step) {
        doneSteps.clear(step);
        minValues[step] = -1;
        maxValues[step] = -1;
    }


}
