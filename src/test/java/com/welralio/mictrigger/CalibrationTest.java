/*
 * Drives the calibration page end to end under Robolectric: each test opens the main activity,
 * writes threshold preferences, opens the calibration page through the page grid, then feeds
 * synthetic WAV audio to the WavMicrophone shadow and steps the main looper by fixed times. Tests
 * share state through the static AppSettings fields and the "smvact" preferences, so keepSettings
 * snapshots those fields before each test and restoreSettings writes them back. Helpers find views
 * by their text, move the slider popup and confirm reset menus. Assertions read the host's step
 * arrays, the row labels, the status bubble and the saved preferences.
 */
package com.welralio.mictrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hosts.WavMicrophone;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The calibration page (ActionHost) opened from the page grid, its six steps fed from WAV files
 * through the microphone stand-in, the slider, the resets, the test mode and the save on leaving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WavMicrophone.class)
public class CalibrationTest {
    /**
     * Snapshot of each public non-final field of SettingsHolder, keyed by field, filled before a
     * test and written back after it.
     */
    final Map<Field, Object> settings = new HashMap<>();
    MainActivity activity;
    /**
     * The calibration fragment, found by its tag "2" once open has tapped the grid's calibration
     * tile.
     */
    ActionHost host;

    // The thresholds live in statics: each test leaves them as it found them.
    @Before
    public void keepSettings() throws Exception {
        // getFields returns only public fields, and f.get(null) reads them as statics; final
        // fields are skipped because restoreSettings could not set them.
        for (Field f : AppSettings.SettingsHolder.class.getFields()) {
            if (!Modifier.isFinal(f.getModifiers())) settings.put(f, f.get(null));
        }
        // Clears the static tutorial flags and any open popup so state left by an earlier test
        // cannot decide what shows first.
        AppSettings.tutorialFlags = -1;
        MenuPopup.currentDialog = null;
        // Listening starts only with the record permission granted; without it the mic taps would
        // not record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the main page's tutorial is done; the calibration intro (16) is not
        prefs().edit().putInt("tutorial", 0xcf).commit();
    }

    @After
    public void restoreSettings() throws Exception {
        // Runs even after a failed test, so the next test sees the thresholds as keepSettings
        // found them.
        for (Map.Entry<Field, Object> e : settings.entrySet()) e.getKey().set(null, e.getValue());
        AppSettings.SettingsHolder.resetBuffer();
    }

    /**
     * The preferences file the app reads its thresholds, tutorial flags and calibration values
     * from.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("smvact", 0);
    }

    // A saved calibration: all six steps done.
    static void savedCalibration() {
        // 0xdf is 0xcf with bit 0x10 set, so the calibration intro counts as done and no intro
        // dialog opens.
        SharedPreferences.Editor editor = prefs().edit().putInt("tutorial", 0xdf);
        for (int i = 0; i < 6; i++) editor.putInt("calibval" + i, 100).putInt("calibmax" + i, 200);
        editor.commit();
    }

    /**
     * Runs main-looper tasks due within the given time on the virtual clock; no real time passes.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // The microphone plays the parts (Integer: ms of silence, short[]: samples), repeated to 6.3 s.
    static void mic(Object... parts) throws Exception {
        // Samples are 44.1 per ms (441/10), so 6.3 s is 277830 samples and 300 ms of silence is
        // 13230 zero samples.
        short[] pcm = new short[0];
        // Whole rounds of the parts are appended until the length reaches 6.3 s, so the clip can
        // run past it by up to one round.
        while (pcm.length < 6300 * 441 / 10) {
            for (Object part : parts) {
                // A new zero array stands for silence; a short[] part is appended as it is.
                short[] add = part instanceof Integer ? new short[(Integer) part * 441 / 10] : (short[]) part;
                pcm = Arrays.copyOf(pcm, pcm.length + add.length);
                System.arraycopy(add, 0, pcm, pcm.length - add.length, add.length);
            }
        }
        // Each call writes a fresh temp file and points the shadow microphone at it, so the next
        // recording plays this clip.
        File wav = File.createTempFile("calib", ".wav");
        wav.deleteOnExit();
        WavMicrophone.write(wav, pcm);
        WavMicrophone.use(wav);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text; returns null
     * when none matches.
     */
    static View byText(View view, String text) {
        // Labels usually sit inside a clickable row, so the search climbs to the nearest clickable
        // ancestor, or stops at the topmost View.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // The main page (then these silence and long-word settings), its page grid (a long tap on the
    // mode button), the grid's calibration tile.
    void open(int silence, int longWord) {
        // setup() runs the activity through create, start and resume so its views exist before the
        // preferences are changed.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These values are the "before" side of each row: silence 300, loud 800, cough 4096, voice
        // 300, stop 20480, long word as given.
        prefs().edit().putInt("param_silh", silence).putInt("param_loudh", 800).putInt("param_coughvol", 4096)
                .putInt("param_voiceh", 300).putInt("param_clsstop", 20480).putInt("param_clslong", longWord).commit();
        // Lets posted main-looper work run so the page can take up the new preferences before the
        // grid opens.
        idle(100);
        // A long press on the mode button opens the page grid rather than switching the mode.
        activity.findViewById(R.id.iv_mode).performLongClick();
        tap(byText(activity.findViewById(R.id.fl_list), activity.getString(R.string.page_calibrate)));
        host = (ActionHost) activity.getSupportFragmentManager().findFragmentByTag("2");
    }

    /**
     * Every tap idles 100 ms so popups, dialogs and fragment changes posted by the click take
     * effect before the next step.
     */
    static void tap(View view) {
        view.performClick();
        idle(100);
    }

    View view(int id) {
        return host.mView.findViewById(id);
    }

    String row(int id) {
        return ((TextView) view(id).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Returns "" while the bubble is hidden, so a test can tell a hidden bubble from a shown one
     * by comparing with "".
     */
    String bubble() {
        TextView bubble = (TextView) view(R.id.tv_fukidashistatus);
        return bubble.getVisibility() == View.VISIBLE ? bubble.getText().toString() : "";
    }

    // Taps the mic and lets the step's 6 s pass.
    void record(Object... parts) throws Exception {
        // The clip must be in place before the tap, since listening starts as soon as the mic is
        // tapped.
        mic(parts);
        view(R.id.iv_listen).performClick();
        // 6.5 s covers the 6 s step with room for the result to be posted and shown.
        idle(6500);
    }

    /**
     * The slider and reset menus open as MenuPopup dialogs; this reads the one open now.
     */
    static View popup() {
        return MenuPopup.currentDialog.getWindow().getDecorView();
    }

    // Taps a step row and moves its slider by one tick up.
    View sliderUp(int rowId) {
        tap(view(rowId));
        View plus = popup().findViewById(R.id.iv_plus);
        // The plus button is driven through raw down and up touch events on it, not through
        // performClick.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The popup is still open after the tick, so its value label and buttons can be read and
        // tapped.
        return popup();
    }

    // Taps a reset control and confirms its one-item menu.
    void reset(int id, int confirm) {
        // The first tap opens a menu; the second taps its item by text, climbing to the clickable
        // row.
        tap(view(id));
        tap(byText(popup(), activity.getString(confirm)));
    }

    @Test
    public void sixRecordedStepsGiveThresholdsThatListeningUsesAfterLeaving() throws Exception {
        open(300, 192);
        // The calibration intro dialog opens on first entry because keepSettings left bit 0x10 of
        // the tutorial flags unset.
        assertTrue(host.calibDialog.isShowing());
        host.calibDialog.findViewById(R.id.tv_close).performClick();
        assertEquals(activity.getString(R.string.snackbar_calibrationstart), bubble());

        // A quiet speaker: background up to 30, voice peaks 1500 and 500, a cough of 6000.
        record(SoundEventTest.noise(30, 1000));
        // Each record call is one step in order: background, loud voice, cough, quiet voice, two
        // short words 150 ms apart, one long word.
        record(SoundEventTest.voice(1500, 500), 300);
        record(SoundEventTest.noise(6000, 200), 800);
        record(SoundEventTest.voice(500, 500), 300);
        record(SoundEventTest.voice(500, 120), 150, SoundEventTest.voice(500, 120), 1000);
        record(SoundEventTest.voice(500, 900), 1100);
        // currentStep reaches 6 only after all six steps; each row shows the value before the
        // arrow and the measured one after it.
        assertEquals(6, host.currentStep);
        assertEquals("(300)→ (100)", row(R.id.step1_silent));
        assertEquals("+800 → +500 ", row(R.id.step2_voice));
        assertEquals("[4096]→ [3712]", row(R.id.step3_cough));
        assertEquals("+300 → +100 ", row(R.id.step4_low));
        assertEquals("0.46→ 0.19 s", row(R.id.step5_stoplen));
        assertEquals("0.28→ 0.44 s", row(R.id.step6_longlen));
        assertEquals(250, host.currentValues[5]);

        // Leaving the page through the menu button is what saves the thresholds and the initcalib
        // flag.
        tap(view(R.id.iv_menu));
        assertEquals(250, prefs().getInt("param_vreqh", 0));
        assertEquals(500, prefs().getInt("param_loudh", 0));
        assertEquals(250, prefs().getInt("calibval3", 0));
        assertTrue(prefs().getBoolean("initcalib", false));

        // The quiet voice, too quiet for the defaults, is now a voice, and 1500 is loud.
        mic(SoundEventTest.voice(500, 150), 1000, SoundEventTest.voice(1500, 150), 1000);
        // Listening on the main page now uses the saved thresholds: one quiet voice and one loud
        // voice give one count each for two event kinds.
        activity.findViewById(R.id.iv_listen).performClick();
        idle(2000);
        assertEquals("{4=1, 16=1}", activity.triggerFragment.mPressCounter.primaryCounts.toString());
    }

    @Test
    public void aStepRecordedInSilenceKeepsItsValueAndStaysOpen() throws Exception {
        // Intro marked done so no dialog covers the page and the first recording starts at once.
        prefs().edit().putInt("tutorial", 0xdf).commit();
        open(300, 192);
        record(SoundEventTest.noise(30, 1000));
        // Pure silence for the voice step: nothing is measured, so the step is not marked done,
        // 800 stays and recording stops.
        record(1000);
        assertEquals(1, host.currentStep);
        assertFalse(host.doneSteps.get(1));
        assertEquals(800, host.currentValues[1]);
        assertEquals("+800 ", row(R.id.step2_voice));
        assertFalse(activity.isRecording());
    }

    @Test
    public void testModeNamesTheDetectedEvent() throws Exception {
        // With all six steps saved the page opens on step 6, where tapping the mic starts test
        // mode rather than a new step.
        savedCalibration();
        open(300, 192);
        assertEquals(6, host.currentStep);
        // 500 ms silence, then a 200 ms noise burst at 12000; the cough ends about 700 ms in, so
        // it is named by 900 ms.
        mic(500, SoundEventTest.noise(12000, 200), 2000);
        view(R.id.iv_listen).performClick();
        assertEquals(1, activity.audioMode);
        idle(900);
        assertEquals(activity.getString(R.string.cough), bubble());
        // By 2.5 s the bubble has gone hidden; a second tap on the mic ends test mode.
        idle(1600);
        assertEquals("", bubble());
        view(R.id.iv_listen).performClick();
        assertFalse(activity.isRecording());
    }

    @Test
    public void sliderSetsAMeasuredValueOrMeasuresTheStepAgain() throws Exception {
        savedCalibration();
        open(300, 192);
        // One tick up moves the silence value from 300 to 350, and tv_start applies it to the row.
        View slider = sliderUp(R.id.step1_silent);
        assertEquals("Silence level: 350", ((TextView) slider.findViewById(R.id.tv_value)).getText().toString());
        tap(slider.findViewById(R.id.tv_start));
        assertEquals("(300)→ (350)", row(R.id.step1_silent));
        // Closing the slider without applying leaves step 4 not done and makes it the current
        // step, to be measured again.
        tap(sliderUp(R.id.step4_low).findViewById(R.id.tv_close));
        assertFalse(host.doneSteps.get(3));
        assertEquals(3, host.currentStep);
        // Leaving the page writes the applied 350 to both the static setting and the preferences.
        tap(view(R.id.iv_menu));
        assertEquals(350, AppSettings.SettingsHolder.silenceHigh);
        assertEquals(350, prefs().getInt("param_silh", 0));
    }

    @Test
    public void resetsGoBackToTheValuesBeforeOrToTheDefaults() throws Exception {
        savedCalibration();
        // Starts from silence 200 and long word 256, so one tick gives 250 and 272 (a long-word
        // tick of 16).
        open(200, 256);
        tap(sliderUp(R.id.step1_silent).findViewById(R.id.tv_start));
        tap(sliderUp(R.id.step6_longlen).findViewById(R.id.tv_start));
        assertEquals(250, host.currentValues[0]);
        assertEquals(272, host.currentValues[7]);

        // The volume reset returns the volume values to those from before calibration (200), sets
        // the current step to 0 and clears minValues[3] to -1.
        reset(R.id.iv_resetvol, R.string.confirm_resetvol);
        assertEquals(200, host.currentValues[0]);
        assertEquals(0, host.currentStep);
        assertEquals(-1, host.minValues[3]);
        // The volume default resets to 300 on the page and in the static setting.
        reset(R.id.tv_volume, R.string.confirm_defaultvol);
        assertEquals(300, host.currentValues[0]);
        assertEquals(300, AppSettings.SettingsHolder.silenceHigh);

        // The length reset undoes the tick (back to 256) and unmarks step 6; the length default is
        // 192.
        reset(R.id.iv_resetlen, R.string.confirm_resetlen);
        assertEquals(256, host.currentValues[7]);
        assertFalse(host.doneSteps.get(5));
        reset(R.id.tv_voicelen, R.string.confirm_defaultlen);
        assertEquals(192, host.currentValues[7]);
        assertEquals(192, AppSettings.SettingsHolder.clsLong);
    }
}
