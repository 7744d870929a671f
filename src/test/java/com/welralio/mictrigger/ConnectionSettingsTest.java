/*
 * Exercises the connection settings dialogs opened by a long press on the status row, against
 * local OBS, VTube Studio and Animaze servers from the hosts package, started on free ports. Each
 * test builds the main activity, adds a page of the wanted kind and makes it current, then fills
 * the dialog's fields, taps buttons and polls with await. await sleeps on the test thread and
 * idles the main looper, so results posted from connection threads reach the UI. Checks read
 * dialog and screen texts by walking the view tree and read saved addresses through
 * loadEncryptedPref. Each server is stopped in a finally block.
 */
package com.welralio.mictrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.x0.welralio.mictrigger.vstudioplugin.VSAliveUDP;

import hosts.AnimazeServer;
import hosts.ObsStudioServer;
import hosts.VTubeStudioServer;

import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The OBS, VTube Studio and Animaze connection settings dialogs from the status row's long press:
 * save, refusal of a bad address, connection tests against the host stand-ins on 127.0.0.1 and a
 * closed port, VTube Studio discovery and the OBS QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsTest {
    MainActivity activity;
    MainFragment fragment;

    /**
     * The socket is closed on return, so nothing listens on the port afterwards; tests use such
     * ports as closed ports where a connection must fail.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Runs every main-looper task that is due now, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1200 times, 25 ms apart, so a condition has about 30 s of real time; the looper
     * is idled each round so posted results show. The final check fails with the given message.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The app on a new page of the given kind (1 OBS, 2 VTS, 3 OBS+VTS, 4 Animaze, 5 OBS+Animaze). */
    void start(int kind) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new page goes at the end of the registry, so count() - 1 makes it the current page.
        AppSettings.CommandRegistry.addCommand(PageItem.createPage(kind, activity.getResources()));
        activity.currentPage = AppSettings.CommandRegistry.count() - 1;
        // The fragment is kept because each settings dialog is reached through its dialog field.
        fragment = (MainFragment) activity.createPageFragment();
        idle();
    }

    void longPressStatus() {
        activity.findViewById(R.id.rl_status).performLongClick();
        idle();
    }

    void longPressStatusOnPage(int kind) {
        start(kind);
        longPressStatus();
    }

    /**
     * Reads from the dialog open now; the field changes whenever another settings dialog opens.
     */
    View dialogView(int id) {
        return fragment.dialog.findViewById(id);
    }

    void type(int id, String text) {
        ((EditText) dialogView(id)).setText(text);
    }

    void tap(int id) {
        dialogView(id).performClick();
        idle();
    }

    /** Whether a text shows in the settings dialog (its snackbar included). */
    boolean shows(int resId) {
        return texts(fragment.dialog.getWindow().getDecorView()).contains(activity.getString(resId));
    }

    /**
     * Depth-first join of every TextView text in the tree, each followed by a newline.
     */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void obsDialogTestsRefusesAndSavesTheAddressTheNextConnectionUses() throws Exception {
        // The server asks for the password "secret" and answers scene requests from the given JSON
        // file.
        ObsStudioServer obs = new ObsStudioServer(freePort(), "secret", "stubs/hosts/obs-scenes.json");
        obs.open();
        try {
            longPressStatusOnPage(1);
            // tv_qrcode is found only in the OBS dialog, which marks this as the OBS settings.
            assertTrue(fragment.dialog.isShowing() && dialogView(R.id.tv_qrcode) != null);
            // The password field stays hidden until tv_password is tapped.
            tap(R.id.tv_password);
            assertEquals(View.VISIBLE, dialogView(R.id.et_password).getVisibility());
            type(R.id.et_host, "127.0.0.1");
            type(R.id.et_password, "secret");
            // A fresh free port has no listener, so the first test must fail; the test button is
            // disabled while it runs and enabled after.
            type(R.id.et_port, String.valueOf(freePort()));
            tap(R.id.tv_test);
            await("failure shown", () -> shows(R.string.snackbar_connectionfailed) && dialogView(R.id.tv_test).isEnabled());
            type(R.id.et_port, String.valueOf(obs.getPort()));
            tap(R.id.tv_test);
            await("success shown", () -> shows(R.string.snackbar_connectionsuccessful) && dialogView(R.id.tv_test).isEnabled());

            // 256 is out of range for an IPv4 part: the address is refused, the dialog stays open
            // and nothing is saved.
            type(R.id.et_host, "256.1.1.1");
            tap(R.id.tv_apply);
            assertTrue(shows(R.string.snackbar_invalidadress));
            assertTrue(fragment.dialog.isShowing());
            assertNull(activity.loadEncryptedPref("obssettings"));

            type(R.id.et_host, "127.0.0.1");
            tap(R.id.tv_apply);
            assertFalse(fragment.dialog.isShowing());
            assertEquals("obsws://127.0.0.1:" + obs.getPort() + "/secret", activity.loadEncryptedPref("obssettings"));
            activity.findViewById(R.id.rl_status).performClick();
            await("connected with the saved address", () -> activity.isObsConnected());
            // Once connected, the long press offers no settings but asks to disconnect first.
            fragment.dialog.dismiss();
            longPressStatus();
            assertFalse(fragment.dialog.isShowing());
            assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.snackbar_obsretryafterdisconnected)));
        } finally {
            obs.stop();
        }
    }

    @Test
    public void vtsDialogAsksForATokenKeepsItAndRefusesABadAddress() throws Exception {
        // The last argument is the UDP port the server announces on; a free port here keeps
        // discovery out of this test.
        VTubeStudioServer vts = new VTubeStudioServer(freePort(), "-", "stubs/hosts/vts-hotkeys.json", freePort());
        vts.open();
        try {
            longPressStatusOnPage(2);
            type(R.id.et_host, "127.0.0.1");
            type(R.id.et_port, String.valueOf(freePort()));
            tap(R.id.tv_test);
            await("failure shown", () -> shows(R.string.snackbar_connectionfailed) && dialogView(R.id.tv_test).isEnabled());
            type(R.id.et_port, String.valueOf(vts.getPort()));
            tap(R.id.tv_test);
            await("success shown", () -> shows(R.string.snackbar_connectionsuccessful) && dialogView(R.id.tv_test).isEnabled());

            // Three parts are not a full IPv4 address and are refused.
            type(R.id.et_host, "1.2.3");
            tap(R.id.tv_apply);
            assertTrue(shows(R.string.snackbar_invalidadress));
            assertNull(activity.loadEncryptedPref("vtssettings"));

            type(R.id.et_host, "127.0.0.1");
            tap(R.id.tv_apply);
            assertFalse(fragment.dialog.isShowing());
            String saved = activity.loadEncryptedPref("vtssettings");
            // The saved address ends with a 64-character lowercase hex token after the slash, so a
            // connection made with it needs no new token request.
            assertTrue(saved, saved.matches("vtsws://127\\.0\\.0\\.1:" + vts.getPort() + "/[0-9a-f]{64}"));
            activity.findViewById(R.id.rl_status).performClick();
            await("connected with the saved address and token", () -> activity.isVtsConnected());
        } finally {
            vts.stop();
        }
    }

    @Test
    public void animazeDialogTakesTheObsHostTestsAndSaves() throws Exception {
        AnimazeServer anm = new AnimazeServer(freePort(), "stubs/hosts/animaze-items.json");
        anm.open();
        try {
            start(4);
            // The Animaze dialog takes its host from the saved OBS address, and its port starts at
            // 9000.
            activity.saveStringSetting("obssettings", "obsws://127.0.0.1:4455/secret");
            longPressStatus();
            assertEquals("127.0.0.1", ((EditText) dialogView(R.id.et_host)).getText().toString());
            assertEquals("9000", ((EditText) dialogView(R.id.et_port)).getText().toString());
            type(R.id.et_port, String.valueOf(freePort()));
            tap(R.id.tv_test);
            await("failure shown", () -> shows(R.string.snackbar_connectionfailed) && dialogView(R.id.tv_test).isEnabled());
            type(R.id.et_port, String.valueOf(anm.getPort()));
            tap(R.id.tv_test);
            await("success shown", () -> shows(R.string.snackbar_connectionsuccessful));

            // Only a numeric address is taken; a host name such as localhost is refused.
            type(R.id.et_host, "localhost");
            tap(R.id.tv_apply);
            assertTrue(shows(R.string.snackbar_invalidadress));
            assertNull(activity.loadEncryptedPref("anmsettings"));

            type(R.id.et_host, "127.0.0.1");
            tap(R.id.tv_apply);
            assertFalse(fragment.dialog.isShowing());
            assertEquals("ws://127.0.0.1:" + anm.getPort(), activity.loadEncryptedPref("anmsettings"));
            activity.findViewById(R.id.rl_status).performClick();
            await("connected with the saved address", () -> activity.isAnimazeConnected());
        } finally {
            anm.stop();
        }
    }

    boolean screenShows(int resId) {
        return texts(activity.getWindow().getDecorView()).contains(activity.getString(resId));
    }

    @Test
    public void obsRefusedPasswordAndLostConnectionAreReported() throws Exception {
        ObsStudioServer obs = new ObsStudioServer(freePort(), "secret", "stubs/hosts/obs-scenes.json");
        obs.open();
        try {
            longPressStatusOnPage(1);
            type(R.id.et_host, "127.0.0.1");
            type(R.id.et_port, String.valueOf(obs.getPort()));
            tap(R.id.tv_password);
            // The server refuses the wrong password, which shows the same failure text as a closed
            // port.
            type(R.id.et_password, "wrong");
            tap(R.id.tv_test);
            await("refusal shown", () -> shows(R.string.snackbar_connectionfailed) && dialogView(R.id.tv_test).isEnabled());
            type(R.id.et_password, "secret");
            tap(R.id.tv_apply);
            activity.findViewById(R.id.rl_status).performClick();
            await("connected", () -> screenShows(R.string.obs_connected));
        } finally {
            obs.stop();
        }
        // Runs after the finally block, so the server has stopped and the page must report the
        // connection lost.
        await("lost connection shown", () -> screenShows(R.string.obs_disconnected));
    }

    @Test
    public void vtsRefusedPluginIsReportedAndTheRowCanConnectAgain() throws Exception {
        // A copy of the hotkey data with plugins not allowed is written under target; the replace
        // only takes effect if that exact text is in the file.
        Path data = Paths.get("target", "vts-refusing.json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/hosts/vts-hotkeys.json")))
                .replace("\"allowPlugins\": true", "\"allowPlugins\": false").getBytes());
        VTubeStudioServer vts = new VTubeStudioServer(freePort(), "-", data.toString(), freePort());
        vts.open();
        try {
            longPressStatusOnPage(2);
            type(R.id.et_host, "127.0.0.1");
            type(R.id.et_port, String.valueOf(vts.getPort()));
            tap(R.id.tv_test);
            await("denial shown", () -> shows(R.string.snackbar_vstudioplugindenied) && dialogView(R.id.tv_test).isEnabled());
            tap(R.id.tv_apply);
            activity.findViewById(R.id.rl_status).performClick();
            await("denial on the page", () -> screenShows(R.string.snackbar_vstudioplugindenied) && screenShows(R.string.vts_disconnected));
            // After the denial the row is not left connecting, so tapping it again starts a new
            // attempt.
            assertFalse(activity.vtsConnecting);
        } finally {
            vts.stop();
        }
    }

    @Test
    public void animazeTestButtonIsUsableAgainSoonAfterSuccess() throws Exception {
        AnimazeServer anm = new AnimazeServer(freePort(), "stubs/hosts/animaze-items.json");
        anm.open();
        try {
            longPressStatusOnPage(4);
            type(R.id.et_host, "127.0.0.1");
            type(R.id.et_port, String.valueOf(anm.getPort()));
            tap(R.id.tv_test);
            await("success shown", () -> shows(R.string.snackbar_connectionsuccessful));
            // The clock starts when the success text is first seen, so the 5 s limit is measured
            // from that point.
            long shown = System.currentTimeMillis();
            await("button back", () -> dialogView(R.id.tv_test).isEnabled());
            assertTrue("usable again within 5 s of success", System.currentTimeMillis() - shown < 5000);
        } finally {
            anm.stop();
        }
    }

    @Test
    public void vtsSearchFillsInTheStudioFoundOnTheNetwork() throws Exception {
        // VSAliveUDP listens on VTube Studio's fixed broadcast port; the file lock keeps two test
        // runs on this machine from sharing it.
        try (FileChannel lockFile = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "mictrigger-vts-udp.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock lock = lockFile.lock()) {
            VTubeStudioServer vts = new VTubeStudioServer(freePort(), "-", "stubs/hosts/vts-hotkeys.json", VSAliveUDP.UDP_PORT);
            vts.open();
            try {
                longPressStatusOnPage(2);
                // The host is emptied so the filled-in value can only have come from discovery.
                type(R.id.et_host, "");
                tap(R.id.tv_search);
                assertEquals("127.0.0.1", ((EditText) dialogView(R.id.et_host)).getText().toString());
                assertEquals(String.valueOf(vts.getPort()), ((EditText) dialogView(R.id.et_port)).getText().toString());
                // The found text is formatted with the studio name from the announcement.
                assertTrue(texts(fragment.dialog.getWindow().getDecorView()).contains(activity.getString(R.string.snackbar_vstudiofound, "VTube Studio")));
            } finally {
                vts.stop();
            }
        }
    }

    /** The scanner screen started by the QR button, given the text in front of the camera. */
    void scan(String text) {
        // Opens the dialog of the current page, which must be an OBS page for tv_qrcode to exist.
        longPressStatus();
        tap(R.id.tv_qrcode);
        // The QR button starts the scanner for a result; the test checks it asked for
        // CaptureActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is built with SCAN_RESULT already in its intent, and its result code and
        // intent are then handed back to the main activity as if the scan had ended.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(started.intent).putExtra("SCAN_RESULT", text)).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }

    @Test
    public void scannedObsCodeIsSavedAndAnotherCodeRefused() {
        start(1);
        scan("obsws://127.0.0.1:4455/secret");
        assertEquals("obsws://127.0.0.1:4455/secret", activity.loadEncryptedPref("obssettings"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.snackbar_connectionsettingupdated)));
        // A code that is not an OBS address is refused and leaves the saved setting unchanged.
        scan("https://example.com/");
        assertEquals("obsws://127.0.0.1:4455/secret", activity.loadEncryptedPref("obssettings"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.snackbar_invalidqrcode)));
    }

    void tapText(String text) {
        // The choice menu is a separate dialog, so the latest dialog is searched rather than the
        // settings dialog.
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        idle();
    }

    /**
     * Unlike the calibration test's byText, returns the matching TextView itself; tapText then
     * does the climb to a clickable view.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void combinedPagesOfferBothSettingsInAMenuAndTheFirstRunDialogOffersObs() {
        // Page kinds 3 and 5 hold two hosts, so the long press first opens a menu to choose one.
        longPressStatusOnPage(3);
        tapText(activity.getString(R.string.pagesetting_vts));
        // tv_search is found only in the VTube Studio dialog.
        assertTrue(fragment.dialog.isShowing() && dialogView(R.id.tv_search) != null);
        fragment.dialog.dismiss();
        longPressStatus();
        tapText(activity.getString(R.string.pagesetting_obs));
        assertTrue(fragment.dialog.isShowing() && dialogView(R.id.tv_qrcode) != null);

        longPressStatusOnPage(5);
        tapText(activity.getString(R.string.pagesetting_anm));
        // The Animaze dialog has a test button but no search button, which tells it apart from the
        // VTube Studio one.
        assertTrue(fragment.dialog.isShowing() && dialogView(R.id.tv_test) != null && dialogView(R.id.tv_search) == null);
        fragment.dialog.dismiss();

        // The first-run dialog's OBS row (tutorial step 8).
        fragment.showInitialSettingsDialog();
        // The first-run dialog's OBS row opens the same OBS settings dialog as the long press.
        fragment.mTutorialDialog.findViewById(R.id.ll_obs).performClick();
        idle();
        assertTrue(fragment.dialog.isShowing() && dialogView(R.id.tv_qrcode) != null);
    }
}
