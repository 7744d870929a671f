package com.welralio.mictrigger;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;

import io.obswebsocket.community.client.OBSCommunicator;
import io.obswebsocket.community.client.OBSRemoteController;
import io.obswebsocket.community.client.authenticator.Authenticator;
import io.obswebsocket.community.client.authenticator.AuthenticatorImpl;
import io.obswebsocket.community.client.authenticator.NoOpAuthenticator;
import io.obswebsocket.community.client.listener.event.OBSEventListenerImpl;
import io.obswebsocket.community.client.listener.lifecycle.communicator.CommunicatorLifecycleListener;
import io.obswebsocket.community.client.listener.lifecycle.communicator.CompositeCommunicatorLifecycleListener;
import io.obswebsocket.community.client.listener.lifecycle.communicator.DelegatingCommunicatorLifecycleListener;
import io.obswebsocket.community.client.listener.lifecycle.controller.CompositeControllerLifecycleListener;
import io.obswebsocket.community.client.listener.lifecycle.controller.ControllerLifecycleListener;
import io.obswebsocket.community.client.listener.lifecycle.controller.DelegatingControllerLifecycleListener;
import io.obswebsocket.community.client.listener.request.ObsRequestListenerImpl;
import io.obswebsocket.community.client.message.event.config.CurrentSceneCollectionChangedEvent;
import io.obswebsocket.community.client.message.event.config.CurrentSceneCollectionChangingEvent;
import io.obswebsocket.community.client.message.event.outputs.RecordStateChangedEvent;
import io.obswebsocket.community.client.message.event.outputs.StreamStateChangedEvent;
import io.obswebsocket.community.client.message.event.sceneitems.SceneItemCreatedEvent;
import io.obswebsocket.community.client.message.event.sceneitems.SceneItemRemovedEvent;
import io.obswebsocket.community.client.message.event.scenes.CurrentProgramSceneChangedEvent;
import io.obswebsocket.community.client.model.Scene;
import io.obswebsocket.community.client.translator.GsonMessageTranslator;

import org.eclipse.jetty.websocket.client.WebSocketClient;

import app.runnables.DispatchTask;
import app.runnables.TaskDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/** 
 * Controls OBS through an obs-websocket connection.
 */
final public class ObsController {
    public interface ObsCallback {
        abstract void onConnectedChanged(boolean connected);
        abstract void onFailure(
            ObsController sender, final String message,
            final Throwable throwable);
        abstract void onStreamingChanged(final boolean started);
        abstract void onDisconnected();
        abstract void onSceneSwitched(final String sceneName);
    }

    public static interface ObsObserver {
        void onSourceNames(SparseArray<String> sourceNames);
    }

    public static final String[] actionNames = new String[]{
        "StartStream", "StopStream", "ToggleStream",
        "Screenshot", "ToggleRecord", "PauseRecord"};

    public final OBSRemoteController remoteController;
    public boolean recording;
    public boolean streaming;
    public boolean recordPaused;
    public boolean connected;
    /** SceneListConsumer also asks for the items of the scene it was given; nothing turns it off. */
    public boolean fetchSceneItems = true;

    public List<String> sceneNames = null;
    public String currentScene = null;
    public List<Scene> scenes = null;
    public String programSceneName = null;

    /**
     * Source names by scene item id, per scene name. Guarded by its own monitor in the event
     * handlers, reloadScene and setSceneItemsEnabled, which works on a copy. Item-created events
     * only add to a scene whose map is already present.
     */
    public final HashMap<String, SceneItemMap<String>> sceneItemIdsByScene
            = new HashMap<String, SceneItemMap<String>>();
    /**
     * Last known enabled state of program-scene items by item id: 1 enabled, 0 disabled, absent
     * unknown. get() returns 0 for an absent id, so an unknown item reads as disabled.
     */
    public final SparseIntArray sceneItemEnabled = new SparseIntArray();

    /**
     * The event and lifecycle lambdas read this field when they run, so assigning another callback
     * later redirects every notification. Each call site checks for null.
     */
    public ObsCallback listener = null;

    public ObsController(
            final String host, final int port, final String password,
            final ObsCallback listener) {
        // A null or empty password selects no authentication.
        final Authenticator auth = ((password != null && password.length() > 0)
                ? new AuthenticatorImpl(password)
                : new NoOpAuthenticator());
        // Handlers keyed by event class. The raw map type lets each entry hold a Consumer of its
        // own event type.
        final ConcurrentHashMap eventListeners = new ConcurrentHashMap<>();
        eventListeners.put(RecordStateChangedEvent.class, new ResponseConsumer(0, this));
        eventListeners.put(StreamStateChangedEvent.class,
                (Consumer<StreamStateChangedEvent>) event -> {
                    streaming = event.getOutputActive();
                    if (this.listener != null) {
                        this.listener.onStreamingChanged(event.getOutputActive());
                    }
                });
        // The listener is told before programSceneName changes, so inside onSceneSwitched the
        // field still holds the previous scene. The new program scene's item list is asked again,
        // and its answer replaces the cached enabled states with the new scene's (remoteController
        // is assigned further down, hence ObsController.this).
        eventListeners.put(CurrentProgramSceneChangedEvent.class,
                (Consumer<CurrentProgramSceneChangedEvent>) event -> {
                    final String scene = event.getSceneName();
                    if (this.listener != null) {
                        this.listener.onSceneSwitched(scene);
                    }
                    programSceneName = scene;
                    ObsController.this.remoteController.getSceneItemList(
                        scene, new SceneItemListConsumer(this, scene));
                });
        // streaming stays true from the collection-changing event until the changed event. Item ids
        // and scene names are reloaded only after the change.
        eventListeners.put(CurrentSceneCollectionChangingEvent.class,
                (Consumer<CurrentSceneCollectionChangingEvent>) event -> {
                    streaming = true;
                });
        eventListeners.put(CurrentSceneCollectionChangedEvent.class,
                (Consumer<CurrentSceneCollectionChangedEvent>) event -> {
                    streaming = false;
                    reloadScene();
                });
        eventListeners.put(SceneItemCreatedEvent.class,
                (Consumer<SceneItemCreatedEvent>) event -> {
                    synchronized (sceneItemIdsByScene) {
                        final SceneItemMap<String> map = sceneItemIdsByScene.get(
                            event.getSceneName());
                        if (map != null) {
                            map.put(event.getSceneItemId().intValue(), event.getSourceName());
                        }
                    }
                });
        eventListeners.put(SceneItemRemovedEvent.class,
                (Consumer<SceneItemRemovedEvent>) event -> {
                    synchronized (sceneItemIdsByScene) {
                        final SceneItemMap<String> map = sceneItemIdsByScene.get(
                            event.getSceneName());
                        if (map != null) {
                            map.remove(event.getSceneItemId().intValue());
                        }
                    }
                    // sceneItemEnabled is keyed by item id alone, so the id is dropped whatever
                    // scene it was removed from.
                    sceneItemEnabled.delete(event.getSceneItemId().intValue());
                });

        final GsonMessageTranslator translator = new GsonMessageTranslator();
        final ArrayList<CommunicatorLifecycleListener> communicatorListeners
                = new ArrayList<>();
        // Only the ready, close and communicator-error slots act. The other lifecycle callbacks
        // are no-ops.
        communicatorListeners.add(new DelegatingCommunicatorLifecycleListener(
            session -> {
            },
            hello -> {
            },
            identified -> {
            },
            () -> {
                // onReady
                connected = true;
                if (this.listener != null) {
                    this.listener.onConnectedChanged(true);
                }
                // The version, stream and record state are asked first; the scene reload ends that
                // chain, and it returns at once unless connected is true.
                new DispatchTask(3, this).run();
            },
            closeCode -> {
                // onClose: the disconnected notice, on the main looper
                new Handler(Looper.getMainLooper()).post(new TaskDispatcher(6, this));
            },
            () -> {
            },
            reasonThrowable -> {
                // onCommunicatorError
                if (this.listener != null) {
                    this.listener.onFailure(this, reasonThrowable.getReason(),
                        reasonThrowable.getThrowable());
                }
            }));
        final CompositeCommunicatorLifecycleListener communicatorListener
                = new CompositeCommunicatorLifecycleListener(communicatorListeners);
        final OBSCommunicator communicator = new OBSCommunicator(
                translator, auth, communicatorListener,
                new ObsRequestListenerImpl(),
                new OBSEventListenerImpl(eventListeners));

        final WebSocketClient connectionState = new WebSocketClient();
        final ArrayList<ControllerLifecycleListener> controllerListeners
                = new ArrayList<>();
        controllerListeners.add(new DelegatingControllerLifecycleListener(
            reasonThrowable -> {
                // onControllerError
                if (this.listener != null) {
                    this.listener.onFailure(this, reasonThrowable.getReason(),
                        reasonThrowable.getThrowable());
                }
            }));
        final CompositeControllerLifecycleListener controllerListener
                = new CompositeControllerLifecycleListener(controllerListeners);
        remoteController = new OBSRemoteController(
            connectionState, communicator, controllerListener,
            host, port, 3, false);
        // The listener and flags are assigned after the lambdas are built but before connect(), so
        // the first callbacks see them.
        this.listener = listener;
        this.recording = false;
        this.streaming = false;
        this.recordPaused = false;
        this.connected = false;
        remoteController.connect();
    }

    /**
     * Reload OBS program scene information.
     */
    public final void reloadScene() {
        // Before the ready callback, or after disconnect(), nothing is cleared or requested.
        if (! connected) {
            return;
        }
        // All cached ids and enabled states are dropped before the program scene is requested. The
        // answer arrives later through the callback.
        scenes = null;
        synchronized (sceneItemIdsByScene) {
            sceneItemIdsByScene.clear();
        }
        sceneItemEnabled.clear();
        // The answer goes on to the scene list, the item lists and the program scene's item states.
        remoteController.getCurrentProgramScene(new ChainedResponseConsumer(0, this));
    }

    /**
     * Enables or disables the named scene items of a scene. Unless
     * ignoreCachedState is set, items of the program scene that are already
     * known to be in the requested state are skipped.
     * @param matchAll apply to every item with the name, not only the last one
     */
    public final void setSceneItemsEnabled(
            final boolean ignoreCachedState, final String sceneName,
            final List<String> sceneItems, final boolean enabled,
            final boolean matchAll) {
        // A null or empty list does nothing.
        if (sceneItems == null || sceneItems.size() <= 0) {
            return;
        }
        final SceneItemMap<String> ids;
        synchronized (sceneItemIdsByScene) {
            final SceneItemMap<String> map = sceneItemIdsByScene.get(sceneName);
            ids = (map == null) ? null : (SceneItemMap<String>) map.clone();
        }
        // Only scenes with a known, non-empty item map are handled. A null scene name finds no map
        // and returns here.
        if (ids == null || ids.size() <= 0) {
            return;
        }
        // Cached enabled states are consulted and updated only for the program scene.
        final boolean isProgramScene = sceneName.equals(programSceneName);
        for (final String sceneItemName : sceneItems) {
            if (sceneItemName == null || sceneItemName.length() <= 0) {
                continue;
            }
            // Without matchAll, only the matching entry at the highest index is changed.
            // SparseArray keeps keys ascending, so this is the matching item with the highest id.
            if (! matchAll) {
                int firstIndex = ids.size() - 1;
                while (firstIndex >= 0) {
                    if (sceneItemName.equals(ids.valueAt(firstIndex))) {
                        break;
                    }
                    firstIndex --;
                }
                if (firstIndex < 0) {
                    continue;
                }
                final int sceneItemId = ids.keyAt(firstIndex);
                // The request is skipped only for the program scene, without ignoreCachedState, when
                // the cached state already equals enabled. Example: cached 1 and enabled true
                // skips. Cached 0 or absent with enabled true sends.
                if ((! isProgramScene || ignoreCachedState)
                        || enabled != (sceneItemEnabled.get(sceneItemId) == 1)) {
                    remoteController.setSceneItemEnabled(
                        sceneName, sceneItemId, enabled,
                        response -> {
                            // On failure the entry is removed, so it reads as 0 on the next call.
                            if (isProgramScene) {
                                if (response != null && response.isSuccessful()) {
                                    sceneItemEnabled.put(
                                        sceneItemId, enabled ? 1 : 0);
                                } else {
                                    sceneItemEnabled.delete(sceneItemId);
                                }
                            }
                        });
                }
            } else {
                // With matchAll, every index whose value equals the name is visited, in ascending
                // key order.
                int firstIndex = ids.indexOfValueFrom(0, sceneItemName);
                if (firstIndex < 0) {
                    continue;
                }
                while (firstIndex >= 0) {
                    final int sceneItemId = ids.keyAt(firstIndex);
                    if ((! isProgramScene || ignoreCachedState)
                            || enabled != (sceneItemEnabled.get(sceneItemId) == 1)) {
                        remoteController.setSceneItemEnabled(
                            sceneName, sceneItemId, enabled,
                            response -> {
                                if (isProgramScene) {
                                    if (response != null && response.isSuccessful()) {
                                        sceneItemEnabled.put(
                                            sceneItemId, enabled ? 1 : 0);
                                    } else {
                                        sceneItemEnabled.delete(sceneItemId);
                                    }
                                }
                            });
                    }
                    // The search resumes after the current index. -1 ends the loop.
                    firstIndex = ids.indexOfValueFrom(
                        firstIndex + 1, sceneItemName);
                }
            }
        }
    }

    /**
     * Disconnect from the OBS websocket.
     */
    public final void disconnect() {
        // connected is cleared here at once; the close callback's notice follows on the main looper.
        if (! connected) {
            return;
        }
        remoteController.disconnect();
        connected = false;
    }

    /**
     * Switches to the specified OBS scene if requested, otherwise updates
     * the scene items of the given scene (or of the program scene).
     * @param itemsToEnable enabled on the scene
     * @param itemsToDisable disabled on the scene
     */
    public final synchronized void switchScene(
            final String sceneName, final boolean setScene,
            final ArrayList<String> itemsToEnable, final ArrayList<String> itemsToDisable,
            final boolean matchAll,
            final boolean ignoreCachedState) {
        // With setScene and a non-empty name, items change only after OBS confirms the switch.
        // ignoreCachedState is passed as true, so cached states are not consulted and every matching
        // item is sent.
        if (sceneName != null && sceneName.length() > 0 && setScene) {
            remoteController.setCurrentProgramScene(
                sceneName, response -> {
                    if (response != null && response.isSuccessful()) {
                        // itemsToDisable is sent disabled before itemsToEnable is sent enabled, so a
                        // name in both lists is requested disabled first, then enabled.
                        setSceneItemsEnabled(
                            true,
                            sceneName, itemsToDisable, false, matchAll);
                        setSceneItemsEnabled(
                            true,
                            sceneName, itemsToEnable, true, matchAll);
                    }
                });
        } else {
            // Falls back to the program scene name, which may be null.
            final String effectiveSceneName = (
                (sceneName != null && sceneName.length() > 0)
                    ? sceneName : programSceneName);
            setSceneItemsEnabled(
                ignoreCachedState,
                effectiveSceneName, itemsToDisable, false, matchAll);
            setSceneItemsEnabled(
                ignoreCachedState,
                effectiveSceneName, itemsToEnable, true, matchAll);
        }
    }

    /**
     * dir and start toggles recording, dir alone starts it, start alone stops it, and neither
     * toggles pause. Responses are ignored.
     */
    public final synchronized void controlRecord(
            final boolean dir, final boolean start) {
        if (dir && start) {
            remoteController.toggleRecord(response -> {
            });
        } else if (dir) {
            remoteController.startRecord(response -> {
            });
        } else if (start) {
            remoteController.stopRecord(response -> {
            });
        } else {
            remoteController.toggleRecordPause(response -> {
            });
        }
    }

    /**
     * Same flag mapping as controlRecord, except that neither flag does nothing.
     */
    public final synchronized void controlStream(
            final boolean dir, final boolean start) {
        if (dir && start) {
            remoteController.toggleStream(response -> {
            });
        } else if (dir) {
            remoteController.startStream(response -> {
            });
        } else if (start) {
            remoteController.stopStream(response -> {
            });
        }
    }

    /* Types */
    
    /**
     * int-keyed SparseArray with a linear search for values.
     */
    static final public class SceneItemMap<E> extends SparseArray<E> {
        /**
         * Returns the index of the first entry at or after from whose value
         * equals the specified value, or -1 if there is none.
         */
        public final int indexOfValueFrom(int from, String value) {
            // A start index at or past the end returns -1. value must be non-null.
            for (int size = this.size(); from < size; ++ from) {
                if (value.equals(valueAt(from))) {
                    return from;
                }
            }
            return (-1);
        }
    }
}
