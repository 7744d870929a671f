/*
 * Robolectric tests that drive MainActivity against three local host servers, with WavMicrophone
 * shadowing audio input. Before each test the hosts open on free ports, the activity is built and
 * the three addresses are saved as encrypted prefs. A test then shows a page of one type, sets its
 * actions, taps views and waits. Waiting idles the paused main looper in a loop until a condition
 * holds, and idleFor advances its clock for timed actions. Results are read from activity fields,
 * the status text, the snackbar, the hosts' live state or the lines hosts print to System.out,
 * which the class copies into hostLog.
 */
package com.welralio.mictrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import app.runnables.AnmRunnable;

import com.google.android.material.snackbar.SnackbarContentLayout;

import hosts.AnimazeServer;
import hosts.ObsStudioServer;
import hosts.VTubeStudioServer;
import hosts.WavMicrophone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Panel actions and the connections they use, from the main screen: the status row connects the
 * page's services on 127.0.0.1 (the host stand-ins) and tears them down, a panel tap, a long press
 * of the state panel or a sound event runs the page's action, and the hosts' answers show on the
 * panels and the status row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WavMicrophone.class)
public class ActionsTest {
    // What the hosts print, one line per request and trigger.
    static final ByteArrayOutputStream hostLog = new ByteArrayOutputStream();
    /**
     * The real System.out, saved before teeing; the tee keeps writing to it and restoreOutput puts
     * it back.
     */
    static PrintStream console;

    /**
     * Holds the WAV file of the sound test; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created anew for every test in startHostsAndApp and stopped in stopAll.
     */
    ObsStudioServer obsHost;
    VTubeStudioServer vtsHost;
    AnimazeServer anmHost;
    MainActivity activity;

    /**
     * Runs once per class and swaps System.out for an autoflushing stream that sends each byte to
     * the console and appends it to hostLog.
     */
    @BeforeClass
    public static void teeOutput() {
        console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                // hostLog is locked on each write because logCount and the reset in
                // startHostsAndApp read or clear it under the same lock.
                synchronized (hostLog) {
                    hostLog.write(b);
                }
            }
        }, true));
    }

    @AfterClass
    public static void restoreOutput() {
        System.setOut(console);
    }

    /**
     * Binding port 0 lets the system choose an unused port; try-with-resources closes the socket,
     * leaving the port free for a host to open, or unused as in the unreachable-hosts test.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void startHostsAndApp() throws Exception {
        int udpPort;
        // The UDP port is chosen the same way and passed to VTubeStudioServer as its last
        // argument.
        try (DatagramSocket s = new DatagramSocket(0)) {
            udpPort = s.getLocalPort();
        }
        obsHost = new ObsStudioServer(freePort(), "secret", "stubs/hosts/obs-scenes.json");
        vtsHost = new VTubeStudioServer(freePort(), "-", "stubs/hosts/vts-hotkeys.json", udpPort);
        anmHost = new AnimazeServer(freePort(), "stubs/hosts/animaze-items.json");
        obsHost.open();
        vtsHost.open();
        anmHost.open();
        // hostLog is static, so it is cleared after the hosts open; counts then start from zero
        // for each test.
        synchronized (hostLog) {
            hostLog.reset();
        }
        // setup() drives the activity through its create, start and resume calls; the prefs are
        // written afterwards because saveEncryptedPref is an activity method. The OBS address ends
        // with the password that obsHost was given.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.saveEncryptedPref("obssettings", "obsws://127.0.0.1:" + obsHost.getPort() + "/secret");
        activity.saveEncryptedPref("vtssettings", "vtsws://127.0.0.1:" + vtsHost.getPort());
        activity.saveEncryptedPref("anmsettings", "ws://127.0.0.1:" + anmHost.getPort());
    }

    @After
    public void stopAll() throws Exception {
        // Both runnables are run directly on the test thread rather than posted, and before the
        // hosts stop.
        new DeferredCleanupRunnable(0, activity).run();
        new AnmRunnable(2, activity).run();
        obsHost.stop();
        vtsHost.stop();
        anmHost.stop();
    }

    /** Shows a new page of the given connection type (launcher 0, OBS 1, VTS 2, Animaze 4, OBS+Animaze 5). */
    void showPage(int type) {
        AppSettings.CommandRegistry.addCommand(PageItem.createPage(type, activity.getResources()));
        // The page just added is last in the registry, so count() - 1 is its index; e.g. with 3
        // pages already stored it becomes page 3.
        activity.currentPage = AppSettings.CommandRegistry.count() - 1;
        activity.refreshFragments();
        idle();
    }

    static ActionMessage action(int type, String data) {
        ActionMessage action = new ActionMessage();
        action.type = type;
        action.data = data;
        return action;
    }

    /**
     * Runs every main-looper task that is already due, without moving the clock.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the hosts answer, until done. */
    void await(String what, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round; at most 1500 rounds with a 20 ms sleep gives
        // about 30 s of real time before giving up.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // One more idle and check, so the assertion message is what and reflects the final state.
        idle();
        assertTrue(what, done.getAsBoolean());
    }

    static int logCount(String line) {
        String log;
        synchronized (hostLog) {
            log = hostLog.toString();
        }
        int count = 0;
        // Searching from at + 1 counts overlapping matches: "aa" in "aaa" gives 2.
        for (int at = log.indexOf(line); at >= 0; at = log.indexOf(line, at + 1)) count++;
        return count;
    }

    void awaitLog(String line) throws InterruptedException {
        await(line, () -> logCount(line) > 0);
    }

    String status() {
        return ((TextView) activity.findViewById(R.id.tv_status)).getText().toString();
    }

    String snackbar() {
        idle();
        // The idle first lets a snackbar posted by the last click be shown. Child 0 of the
        // snackbar's view is read as the SnackbarContentLayout holding the message.
        return ((SnackbarContentLayout) activity.snackbar.view.getChildAt(0)).getMessageView().getText().toString();
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The status row connects the page's services; waits until each is up. */
    void connect() throws InterruptedException {
        // Each service's connected state must equal whether the page type uses it, so a page
        // without a service also waits for that service to be off.
        tap(R.id.rl_status);
        await("connected", () -> activity.isObsConnected() == PageItem.isObsPage(pageType())
                && activity.isVtsConnected() == PageItem.isVtsPage(pageType())
                && activity.isAnimazeConnected() == PageItem.isAnmPage(pageType())
                && !activity.obsConnecting && !activity.vtsConnecting && !activity.anmConnecting
                // the program scene's item states are loaded last
                && (!activity.isObsConnected() || activity.obsClient.sceneItemEnabled.size() > 0));
    }

    int pageType() {
        return AppSettings.CommandRegistry.getCommand(activity.currentPage).pageId;
    }

    /**
     * Asks the host through remoteController for the live item state, rather than the cached
     * sceneItemEnabled values the app keeps.
     */
    boolean sceneItemEnabled(String scene, int id) {
        return activity.obsClient.remoteController.getSceneItemEnabled(scene, id, 2000L).getSceneItemEnabled();
    }

    @Test
    public void statusRowConnectsThePageServicesRunsTheirOnConnectActionsAndTearsThemDown() throws Exception {
        showPage(5);
        activity.setPageItem(65537, action(16, "4\n0\nStartStream"));
        activity.setPageItem(65539, action(64, "0\b0\b\bemote_wave"));
        assertEquals("OBS: off ANM: off", status());
        // performClick without idle, so the next line sees the in-progress text before any answer
        // is handled.
        activity.findViewById(R.id.rl_status).performClick();
        assertEquals("OBS: … ANM: …", status());
        await("both up", () -> status().equals("OBS: on ANM: on"));
        // the on-connect actions: OBS starts streaming, Animaze waves
        await("streaming", () -> activity.obsClient.streaming);
        awaitLog("[Animaze] TriggerEmote triggered: emote_wave");

        // A second tap on the status row disconnects both, and after the idle both clients are
        // null.
        tap(R.id.rl_status);
        assertNull(activity.obsClient);
        assertNull(activity.animazeClient);
        assertEquals("OBS: off ANM: off", status());
    }

    @Test
    public void vtsConnectsWithANewTokenAndPressesHotkeysWithARepress() throws Exception {
        showPage(2);
        activity.setPageItem(65538, action(32, "0\n0\n0\n2"));
        activity.setPageItem(16, action(32, "0\n0\n500\n1"));
        connect();
        // the token the host gave is kept with the address
        assertEquals("vtsws://127.0.0.1:" + vtsHost.getPort() + "/" + activity.vtsPlugin.authToken,
                activity.loadEncryptedPref("vtssettings"));
        await("status", () -> status().equals("VTube Studio connected"));
        awaitLog("[VTS] hotkey triggered: Smile");
        // A label that vtsHost served ends up in hotkeyLabels at index 8.
        assertEquals("Night", activity.hotkeyLabels.get(8));

        tap(R.id.panel_highshort);
        awaitLog("[VTS] hotkey triggered: Wave");
        // Moving the looper clock by 500 ms lets the posted repeat press run, so the Wave line
        // must then appear exactly twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await("pressed again", () -> logCount("[VTS] hotkey triggered: Wave") == 2);

        tap(R.id.rl_status);
        assertNull(activity.vtsPlugin);
        assertEquals(activity.getString(R.string.vts_disconnected), status());
    }

    @Test
    public void leavingAPageDisconnectsOnlyWhatTheNextPageDoesNotUse() throws Exception {
        showPage(2);
        showPage(3);
        connect();
        // The grid adapter is updated and the looper idled so the page tiles exist before one is
        // clicked.
        activity.gridAdapter.update();
        idle();
        // the grid's tile of the VTS page
        ((android.view.ViewGroup) activity.findViewById(R.id.rv_pages)).getChildAt(1).performClick();
        // After the switch, obsClient must become null while the VTS connection stays up and the
        // status shows it connected.
        await("OBS closed", () -> activity.obsClient == null);
        assertTrue(activity.isVtsConnected());
        assertEquals(activity.getString(R.string.vts_connected), status());
    }

    @Test
    public void obsSceneActionSwitchesAndShowsSourcesThenRestoresThem() throws Exception {
        showPage(1);
        // show Overlay and hide Camera on the program scene for 1 s
        activity.setPageItem(16, action(16, "0\n1000\n\nOverlay\nCamera"));
        // switch to Scene 2 for 1 s
        activity.setPageItem(32, action(16, "0\n1000\nScene 2"));
        connect();
        // Before the tap, item 1 of Scene 1 is enabled; the tap shows item 2 and hides item 1.
        assertTrue(sceneItemEnabled("Scene 1", 1));
        tap(R.id.panel_highshort);
        await("Overlay shown", () -> sceneItemEnabled("Scene 1", 2) && !sceneItemEnabled("Scene 1", 1));
        // Advancing 1000 ms, the duration in both actions, runs the posted restore.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await("restored", () -> !sceneItemEnabled("Scene 1", 2) && sceneItemEnabled("Scene 1", 1));

        tap(R.id.panel_highlong);
        await("Scene 2", () -> "Scene 2".equals(activity.obsClient.programSceneName));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await("Scene 1 again", () -> "Scene 1".equals(activity.obsClient.programSceneName));
    }

    @Test
    public void obsItemStatesFollowTheProgramSceneSoASourceOfTheNewSceneCanBeHidden() throws Exception {
        showPage(1);
        activity.setPageItem(16, action(16, "0\n0\nScene 2"));
        // hide Camera on the program scene: item 2 there, where Scene 1's item 2 (Overlay) is hidden
        activity.setPageItem(32, action(16, "0\n0\n\n\nCamera"));
        connect();
        tap(R.id.panel_highshort);
        // The hide is tapped only once the app's item states hold Scene 2's (item 2 enabled), so
        // Camera is looked up in Scene 2 rather than Scene 1.
        await("Scene 2's item states", () -> "Scene 2".equals(activity.obsClient.programSceneName)
                && activity.obsClient.sceneItemEnabled.get(2) == 1);
        tap(R.id.panel_highlong);
        await("Camera hidden", () -> !sceneItemEnabled("Scene 2", 2));
    }

    @Test
    public void obsRequestsAndHotkeysReachTheHostAndTheStatusFollows() throws Exception {
        showPage(1);
        activity.setPageItem(16, action(16, "4\n0\nToggleStream"));
        activity.setPageItem(32, action(16, "4\n0\nToggleRecord"));
        activity.setPageItem(4, action(16, "4\n0\nPauseRecord"));
        activity.setPageItem(8, action(16, "4\n0\nScreenshot"));
        // ctrl+shift+F5
        activity.setPageItem(1024, action(16, (2 | 1 << 16 | 1 << 17) + "\n0\nF5"));
        // the long press runs the page's on-connect action too
        activity.setPageItem(65537, action(16, "4\n0\nStopStream"));
        connect();
        assertEquals("OBS connected", status());
        tap(R.id.panel_highshort);
        // Each tap's result shows in the status text: streaming, then streaming and recording,
        // then recording paused.
        await("streaming", () -> status().equals("OBS streaming"));
        tap(R.id.panel_highlong);
        await("recording", () -> status().equals(activity.getString(R.string.obs_streamrec)));
        tap(R.id.panel_lowshort);
        await("paused", () -> status().equals(activity.getString(R.string.obs_streamrecpaused)));
        // The long press on panel_state runs the on-connect action, stopping the stream, so only
        // the paused recording remains.
        activity.findViewById(R.id.panel_state).performLongClick();
        await("stopped streaming", () -> status().equals(activity.getString(R.string.obs_recpaused)));
        tap(R.id.panel_lowlong);
        awaitLog("[OBS] hotkey triggered: OBSBasic.Screenshot");
        tap(R.id.panel_cough);
        awaitLog("[OBS] key sequence pressed: OBS_KEY_F5 {\"shift\":true,\"alt\":false,\"control\":true,\"command\":false}");

        tap(R.id.rl_status);
        assertNull(activity.obsClient);
        assertEquals(activity.getString(R.string.obs_disconnected), status());
    }

    @Test
    public void animazeActionTriggersItsItemsAndTakesThePoseBack() throws Exception {
        showPage(4);
        // restore after 500 ms; quick scene, idle, pose, special action by name
        activity.setPageItem(16, action(64, "500\b0\bCafe\b\bidle_look_around\bThinking\bJump"));
        connect();
        await("status", () -> status().equals("Animaze connected"));
        tap(R.id.panel_highshort);
        awaitLog("[Animaze] LoadQuickscene triggered: Cafe");
        awaitLog("[Animaze] TriggerSpecialAction triggered: Jump");
        awaitLog("[Animaze] TriggerIdle triggered: idle_look_around");
        awaitLog("[Animaze] TriggerPose triggered: Thinking");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms the pose is sent again, so its line must appear exactly twice.
        await("pose taken back", () -> logCount("[Animaze] TriggerPose triggered: Thinking") == 2);
    }

    @Test
    public void launcherPanelsStartTheirIntentsAndShowTheAppsIcon() throws Exception {
        Intent app = new Intent(Intent.ACTION_MAIN).setClassName("com.example.notes", "com.example.notes.Main");
        // The component is registered with the shadow package manager so the intent resolves and
        // its label and icon can load.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app.getComponent());
        activity.setPageItem(16, ActionMessage.fromIntent(16, "Notes", app, false));
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClassName("com.example.notes", "com.example.notes.Note")
                .putExtra("note", 7);
        activity.setPageItem(65536, ActionMessage.fromIntent(65536, "Note 7", shortcut, true));
        activity.refreshFragments();
        // The app icon loads after refreshFragments, so the test waits for it before checking
        // labelCache.
        await("app icon", () -> activity.getPageItem(16).icon != null);
        assertNotNull(activity.getAppInfoCache().labelCache.get(activity.getPageItem(16).key));

        tap(R.id.panel_highshort);
        // getNextStartedActivity pops the intents started so far, so each check reads the launch
        // that just happened.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), started.getComponent());
        // The long press on panel_state starts the intent stored under 65536, read back through
        // its extra 7.
        activity.findViewById(R.id.panel_state).performLongClick();
        idle();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(7, started.getIntExtra("note", 0));

        tap(R.id.panel_lowshort);
        // panel_lowshort has no action set, so the tap only shows a snackbar.
        assertEquals(activity.getString(R.string.snackbar_noactionset), snackbar());
    }

    @Test
    public void aSoundEventRunsThePanelActionWhileListening() throws Exception {
        // 0.2 s of silence, a loud 150 Hz voice for 150 ms (a loud short event), then silence
        short[] pcm = new short[44100 * 2];
        // A sawtooth with a 294-sample period (44100 / 150) fills samples 8820 to 15434, which is
        // 0.2 s in and 6615 samples (150 ms) long. At i = 8820, 8820 * 150 % 44100 is 0, so the
        // sample is 2500 * -44100 / 44100 = -2500, and it climbs towards +2500 over each period.
        for (int i = 8820; i < 8820 + 6615; i++) pcm[i] = (short) (2500 * (2 * (i * 150 % 44100) - 44100) / 44100);
        File wav = folder.newFile("loudshort.wav");
        WavMicrophone.write(wav, pcm);
        WavMicrophone.use(wav);
        // Recording permission is granted so listening can start without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        showPage(1);
        activity.setPageItem(16, action(16, "0\n0\nScene 2"));
        connect();
        tap(R.id.iv_listen);
        // Advances the looper 1.5 s, past the 2 s file's loud part, so the event can be detected
        // and the panel action posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await("Scene 2", () -> "Scene 2".equals(activity.obsClient.programSceneName));
    }

    @Test
    public void panelIconsComeFromTheHosts() throws Exception {
        showPage(5);
        activity.setPageItem(16, action(16, "0\n0\n\nCamera\bOverlay"));
        activity.setPageItem(32, action(64, "0\b0\b\bemote_laugh"));
        connect();
        // Refreshing after connect lets the panels request their icons from the connected hosts.
        activity.refreshFragments();
        await("OBS screenshots", () -> activity.getPageItem(16).icon instanceof BitmapDrawable);
        await("Animaze item icon", () -> activity.getPageItem(32).icon instanceof BitmapDrawable);
    }

    @Test
    public void unreachableHostsAndMissingConnectionsGiveTheirMessages() throws Exception {
        // The port's socket is already closed, so nothing listens on the addresses saved next.
        int closed = freePort();
        activity.saveEncryptedPref("obssettings", "obsws://127.0.0.1:" + closed + "/secret");
        activity.saveEncryptedPref("vtssettings", "vtsws://127.0.0.1:" + closed);
        activity.saveEncryptedPref("anmsettings", "ws://127.0.0.1:" + closed);
        showPage(1);
        activity.setPageItem(16, action(16, "4\n0\nStartStream"));
        // Tapping a panel before any connection gives the same message as the failed connect that
        // follows.
        tap(R.id.panel_highshort);
        assertEquals(activity.getString(R.string.snackbar_checknetworkandobswebsocketsettings), snackbar());
        tap(R.id.rl_status);
        // The connect attempt must finish failing before the snackbar and status are read.
        await("OBS failed", () -> !activity.obsConnecting);
        assertEquals(activity.getString(R.string.snackbar_checknetworkandobswebsocketsettings), snackbar());
        assertEquals(activity.getString(R.string.obs_disconnected), status());

        showPage(2);
        tap(R.id.rl_status);
        await("VTS failed", () -> !activity.vtsConnecting);
        assertEquals(activity.getString(R.string.snackbar_vstudiofailedtoconnect), snackbar());
        assertEquals(activity.getString(R.string.vts_disconnected), status());

        showPage(4);
        tap(R.id.rl_status);
        await("Animaze failed", () -> !activity.anmConnecting);
        assertEquals(activity.getString(R.string.snackbar_animazefailedtoconnect), snackbar());
        assertEquals(activity.getString(R.string.anm_disconnected), status());
    }
}
