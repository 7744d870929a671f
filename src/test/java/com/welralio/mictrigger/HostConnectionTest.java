/*
 * Starts three local host servers on free ports, each fed from a stub catalog, then runs the app's
 * OBS, VTube Studio and Animaze clients against them one after another in a single test, checking
 * the catalog each client has loaded. Waits use either latches counted down from the clients'
 * callbacks or await, which polls a condition. Each client is disconnected or stopped before the
 * next one starts. The hosts are stopped in a finally block, so a failed assertion still closes
 * their ports.
 */
package com.welralio.mictrigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;
import com.x0.welralio.mictrigger.vstudioplugin.VSRequestAuth;
import com.x0.welralio.mictrigger.vstudioplugin.VSRequestKeyList;
import com.x0.welralio.mictrigger.vstudioplugin.VSResponseAuth;

import hosts.AnimazeServer;
import hosts.ObsStudioServer;
import hosts.VTubeStudioServer;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own OBS, VTube Studio and Animaze clients against the host stand-ins on 127.0.0.1:
 * each connects and loads its catalog (scenes with their sources, hotkeys, quick scenes).
 */
@RunWith(RobolectricTestRunner.class)
public class HostConnectionTest {

    /**
     * Binding port 0 makes the OS choose a free port; the number is read and the socket closed on
     * leaving the try, so the host can then bind that port itself.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Checks done every 50 ms for up to 400 rounds, about 20 seconds, the same limit the latches
     * use. The last check after the loop is what fails, with what as the message, if the condition
     * never held.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void clientsLoadTheirCatalogsFromTheHosts() throws Exception {
        ObsStudioServer obsHost = new ObsStudioServer(freePort(), "secret", "stubs/hosts/obs-scenes.json");
        int udpPort;
        // The UDP port is chosen the same way freePort chooses a TCP port, but from a datagram
        // socket, and is then passed to the VTube Studio host.
        try (DatagramSocket s = new DatagramSocket(0)) {
            udpPort = s.getLocalPort();
        }
        VTubeStudioServer vtsHost = new VTubeStudioServer(freePort(), "-", "stubs/hosts/vts-hotkeys.json", udpPort);
        AnimazeServer anmHost = new AnimazeServer(freePort(), "stubs/hosts/animaze-items.json");
        obsHost.open();
        vtsHost.open();
        anmHost.open();
        try {
            // OBS: password login; once ready the controller asks the version, stream and record
            // state, then the program scene, scene list, item lists and the program scene's item
            // states, as its consumers chain them.
            CountDownLatch obsReady = new CountDownLatch(1);
            // This second latch is released only by onStreamingChanged(true), and the test waits
            // on it as the end of the scene item loading.
            CountDownLatch obsItems = new CountDownLatch(1);
            ObsController obs = new ObsController("127.0.0.1", obsHost.getPort(), "secret",
                    new ObsController.ObsCallback() {
                        public void onConnectedChanged(boolean connected) {
                            if (connected) obsReady.countDown();
                        }
                        public void onFailure(ObsController sender, String message, Throwable throwable) {
                        }
                        public void onStreamingChanged(boolean loaded) {
                            if (loaded) obsItems.countDown();
                        }
                        public void onDisconnected() {
                        }
                        public void onSceneSwitched(String sceneName) {
                        }
                    });
            // Each of the two waits has its own 20-second limit, so OBS alone can take up to 40
            // seconds before failing.
            assertTrue("OBS ready", obsReady.await(20, TimeUnit.SECONDS));
            assertTrue("OBS scene items", obsItems.await(20, TimeUnit.SECONDS));
            assertEquals("Scene 1", obs.programSceneName);
            assertEquals(3, obs.scenes.size());
            ObsController.SceneItemMap<String> items = obs.sceneItemIdsByScene.get("Scene 1");
            // indexOfValueFrom(0, name) searches from index 0 for the source name. The key at that
            // index is the scene item id used in sceneItemEnabled, where the stub gives Overlay 0
            // and Camera 1.
            assertEquals("Overlay", items.valueAt(items.indexOfValueFrom(0, "Overlay")));
            assertEquals(0, obs.sceneItemEnabled.get(items.keyAt(items.indexOfValueFrom(0, "Overlay"))));
            assertEquals(1, obs.sceneItemEnabled.get(items.keyAt(items.indexOfValueFrom(0, "Camera"))));
            obs.disconnect();

            // VTube Studio: token, authentication and subscription by the plugin, then the
            // on-screen hotkey table.
            List<Boolean> vtsChanges = new CopyOnWriteArrayList<>();
            VSPlugin plugin = new VSPlugin("127.0.0.1", vtsHost.getPort(), null, new VSPlugin.StatusListener() {
                public void onConnectionChanged(boolean authenticated) {
                    vtsChanges.add(authenticated);
                }
                public String getPluginIcon() {
                    return null;
                }
                public void onAuthChanged(boolean authenticated) {
                }
                public void onAuthToken(String authToken) {
                }
                public void onError(VSPlugin plugin, String message, Throwable error) {
                    // A refused step during the handshake leads to a new token request, but only
                    // while the socket is connected and the plugin is not yet ready.
                    if (plugin.isConnected() && !plugin.isReady()) plugin.requestToken();
                }
            }, new Handler(Looper.getMainLooper()));
            // Readiness alone is not enough: the dispatcher's pending requests must also be empty,
            // so that the subscription replies have arrived before the key list request goes out.
            await("VTS subscribed", () -> plugin.isReady()
                    && plugin.connection.listener.dispatcher.pending.isEmpty());
            // The key list response is handled by StartStreamCallback, and hotkeyNames is then
            // polled until it holds four entries.
            plugin.connection.send(VSRequestKeyList.create(), new StartStreamCallback(2, plugin));
            await("VTS hotkeys", () -> plugin.hotkeyNames.size() == 4);
            assertEquals("Wave\b8e1d6c3a0b7f4e2d9c5a1b0f7e6d5c4b", plugin.hotkeyNames.get(1));
            assertEquals("Night", plugin.getHotkeyName(8));
            // a later refused authentication on the open session is reported as lost
            plugin.connection.send(VSRequestAuth.create("MicTrigger", "ExampleDeveloper", "unknown"),
                    r -> VSPlugin.onAuthResponse(plugin, (VSResponseAuth) r));
            await("VTS authentication lost", () -> !plugin.isReady() && !vtsChanges.isEmpty());
            // vtsChanges collects every change since the plugin was created, so [false] proves
            // onConnectionChanged was never called with true during the handshake, and was called
            // only once, when the authentication was refused.
            assertEquals(List.of(false), vtsChanges);
            plugin.disconnect();

            // Animaze: quick scenes, emotes, special actions, poses and idles, one after another.
            CountDownLatch anmLoaded = new CountDownLatch(1);
            AnimazeClient anm = new AnimazeClient("127.0.0.1", anmHost.getPort(), new AnimazeClient.Listener() {
                public void onError(AnimazeClient client, String err, Throwable ex) {
                }
                public void onServerError(String err) {
                }
                public void onConnectionChanged(boolean connected) {
                    // A connected report is taken to mean that the whole catalog has loaded,
                    // because the assertions below read anm.cache straight after the wait.
                    if (connected) anmLoaded.countDown();
                }
                public void onClosed() {
                }
            }, new Handler(Looper.getMainLooper()));
            assertTrue("Animaze catalog", anmLoaded.await(20, TimeUnit.SECONDS));
            // toList keeps the order of the quick scene names, so the expected text also checks
            // the order given by the stub.
            assertEquals("[Default, Space Station, Cafe]", AnimazeClient.toList(anm.cache.quicksceneNames).toString());
            assertEquals("Laugh", anm.cache.emoteNames.get("emote_laugh"));
            assertEquals("[idle_default, idle_look_around, idle_stretch]", AnimazeClient.toList(anm.cache.idleNames).toString());
            anm.stop();
        } finally {
            // The hosts are stopped whether the clients passed or failed, which frees their ports.
            obsHost.stop();
            vtsHost.stop();
            anmHost.stop();
        }
    }
}
