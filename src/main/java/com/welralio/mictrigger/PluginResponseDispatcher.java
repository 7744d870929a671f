/*
 * Routes one plugin reply by kind. For kind 0, the Animaze pose list refills the client's
 * pose-name cache, then asks for idles while the connection is still open. Every other kind passes
 * the reply straight to VSPlugin.onAuthResponse.
 */
package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.animazeplugin.AMRequestSingle;
import com.x0.welralio.mictrigger.animazeplugin.AMResponseGetPoses;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;
import com.x0.welralio.mictrigger.vstudioplugin.VSPlugin;
import com.x0.welralio.mictrigger.vstudioplugin.VSResponseAuth;

import java.util.function.Consumer;

/**
 * Consumer dispatched on kind. Kind 0 is the Animaze pose list, any other kind a VTube Studio
 * authentication reply.
 */
public final class PluginResponseDispatcher implements Consumer {
    /**
     * Selects the branch and fixes how target and reply are cast; a target or reply of the wrong
     * type for its kind throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public PluginResponseDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object resp) {
        switch (kind) {
            case 0: {
                final AnimazeClient c = (AnimazeClient) target;
                final AMResponseGetPoses response = (AMResponseGetPoses) resp;
                // A null reply matches neither condition, so the cache keeps its old entries and
                // no error reaches the listener.
                if (response != null && !response.isError()) {
                    // The pose cache is replaced, like the other catalogs.
                    c.cache.poseNames.clear();
                    for (int i = 0; i < response.getCount(); ++i) {
                        final AMResponseGetPoses.Pose pose = response.getPose(i);
                        if (pose != null) {
                            // Null poses are skipped; two poses with the same index leave only the
                            // later name.
                            c.cache.poseNames.put(pose.getIndex(), pose.getAnimationName());
                        }
                    }
                    // Idles come last; their reply goes to ResponseConsumer's Animaze kind.
                    if (c.isOpen())
                        c.connection.send(AMRequestSingle.createGetIdles(), new ResponseConsumer(2, c));
                } else if (response != null && response.isError()) {
                    // An error reply leaves the cache as it was and is dropped silently when no
                    // listener is set.
                    if (c.listener != null) c.listener.onServerError(response.getErrorMessage());
                }
                break;
            }
            default:
                VSPlugin.onAuthResponse((VSPlugin) target, (VSResponseAuth) resp);
                break;
        }
    }
}
