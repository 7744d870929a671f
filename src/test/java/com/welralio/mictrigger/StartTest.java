/*
 * Drives MainActivity through Robolectric across a fresh start and its saved defaults, a
 * preference change reaching the AppSettings statics and surviving a restart, the welcome,
 * permission and tutorial path of the first mic tap, and real listening through the WavMicrophone
 * shadow. Each test builds its own activity, and the @Before clears the static tutorial flags so
 * every test begins as a fresh install. The main looper is idled by hand because dialogs, fragment
 * transactions and listening results show up only after the work posted to it has run.
 */
package com.welralio.mictrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import hosts.WavMicrophone;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The activity's start, its preference reload, the microphone permission and listening. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A per-test folder removed after the test; only the listening test uses it, for its WAV file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshInstall() {
        // The tutorial bits are kept in a static once read; a fresh install has none.
        AppSettings.tutorialFlags = -1;
    }

    @Test
    public void startShowsTheFirstPageWithItsPanelsAndDefaults() {
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // the posted fragment transaction finish before the fragment is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Identity, not equality: the fragment createPageFragment returns must be the very
        // instance registered under tag "0".
        assertTrue(activity.createPageFragment() == activity.getSupportFragmentManager().findFragmentByTag("0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_lowshort).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_list).getVisibility());
        // The title is the set prefix plus the misc page's name, padded with one space on each
        // side.
        assertEquals(" " + activity.getString(R.string.page_setprefix) + activity.getString(R.string.page_misc) + " ",
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Defaults are written once, and the first page is saved.
        assertTrue(activity.prefs.contains("param_preferlong"));
        assertNotNull(activity.prefs.getString("uniqid", null));
        // The saved command id list is expected in exactly this form and order.
        assertEquals("1,0", activity.prefs.getString("cmdids", null));
        assertFalse(activity.isUnlocked());
    }

    @Test
    public void changedPreferenceIsLoadedAtOnceAndPagesComeBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // commit() writes synchronously, and the next line checks SettingsHolder with no idle in
        // between, so the reload has to happen during the commit itself.
        activity.prefs.edit().putInt("param_voiceh", 450).commit();
        assertEquals(450, AppSettings.SettingsHolder.voiceHigh);
        // The added page, the id list and the commands are all saved before teardown, so the next
        // activity can only learn of them from the preferences; count 2 is the first page plus
        // this one.
        AppSettings.CommandRegistry.addCommand(PageItem.createPage(1, activity.getResources()));
        AppSettings.CommandRegistry.saveCommandIds(activity.prefs);
        AppSettings.CommandRegistry.saveAllCommands(activity.prefs);
        // A full teardown makes the next build a new activity, so both the page and the value 450
        // are shown to survive a restart.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, AppSettings.CommandRegistry.count());
        assertEquals(1, AppSettings.CommandRegistry.getCommand(1).pageId);
        assertEquals(450, AppSettings.SettingsHolder.voiceHigh);
        again.finish();
    }

    @Test
    public void firstMicTapWelcomesThenAsksForThePermissionAndStartsTheTutorial() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permission, the first tap opens the welcome instead of listening.
        activity.findViewById(R.id.iv_listen).performClick();
        assertFalse(activity.isListening());
        // The welcome: Start sets the first tutorial bit and asks for the microphone.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_start).performClick();
        assertTrue(AppSettings.hasTutorialFlag(1, activity.prefs));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The idle after this click lets the permission request run before its shadow record is
        // read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The shadow grant makes permission checks agree with the result passed here, where 0
        // equals PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
        // A pause and resume as the system's permission dialog would cause; tutorial step 2 is
        // expected only after the resume.
        controller.pause().resume();
        assertEquals(2, activity.triggerFragment.mTutorialStep);
        // Tapping the mic in tutorial step 2 listens and goes on to step 4.
        activity.findViewById(R.id.iv_listen).performClick();
        assertTrue(activity.isListening());
        assertEquals(4, activity.triggerFragment.mTutorialStep);
    }

    @Test
    public void skippingTheWelcomeEndsTheTutorialAndARefusalOffersTheAppSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_listen).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_skip).performClick();
        // Skipping is expected to write tutorial flag 207 and to leave no loading dialog showing.
        assertTrue(AppSettings.hasTutorialFlag(207, activity.prefs));
        assertFalse(activity.loadingDialog.isShowing());
        // Refused for good: the next tap offers the app's settings page.
        activity.permissionRequestState = 1;
        activity.findViewById(R.id.iv_listen).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        PhoneStart.byText(dialog.getWindow().getDecorView(), activity.getString(R.string.s_dialog_opensettings)).performClick();
        // The settings entry must start the platform's app details screen.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = WavMicrophone.class)
    public void listeningToTwoShortSoundsAndALongLoudOneHighlightsTheirPanelsWithCountsThatStay() throws Exception {
        // Four seconds at 44.1 kHz is 176400 samples; the sounds start at 200, 1100 and 2000 ms,
        // so the loud one ends at 2800 ms.
        short[] pcm = new short[44100 * 4];
        SoundEventTest.place(pcm, 200, SoundEventTest.voice(1000, 150));
        SoundEventTest.place(pcm, 1100, SoundEventTest.voice(1000, 150));
        SoundEventTest.place(pcm, 2000, SoundEventTest.voice(2500, 800));
        File wav = tmp.newFile("mic.wav");
        // The samples go to a temporary WAV file handed to WavMicrophone, the shadow installed by
        // the @Config above.
        WavMicrophone.write(wav, pcm);
        WavMicrophone.use(wav);
        // With the permission granted before start, the first tap is expected to start listening
        // at once, with no welcome in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_listen).performClick();
        assertTrue(activity.isListening());
        // By 3300 ms both short sounds are counted under key 4, while the loud long sound's event,
        // key 32, has not arrived; key 16 staying 0 shows it is not first counted as loud and
        // short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        MainFragment page = activity.triggerFragment;
        assertEquals(2, ((android.util.SparseIntArray) page.mPressCounter.primaryCounts).get(4));
        assertEquals(0, ((android.util.SparseIntArray) page.mPressCounter.primaryCounts).get(16));
        // One more second lets the long event arrive, counted once, with its panel label ending in
        // ":1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, ((android.util.SparseIntArray) page.mPressCounter.primaryCounts).get(32));
        assertTrue(((TextView) activity.findViewById(R.id.panel_highlong).findViewById(R.id.tv)).getText().toString().endsWith(":1"));
        assertEquals(3, page.mSelectedPanel);
        // Stopping refreshes the panels; their counts stay.
        activity.findViewById(R.id.iv_listen).performClick();
        // The low short panel reads its label and count, 2, after listening stops.
        assertEquals("Short:2", ((TextView) activity.findViewById(R.id.panel_lowshort).findViewById(R.id.tv)).getText().toString());
    }
}
