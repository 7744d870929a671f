package com.welralio.mictrigger;

import com.x0.welralio.mictrigger.animazeplugin.AMResponseIndex;
import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import io.obswebsocket.community.client.listener.lifecycle.ReasonThrowable;
import io.obswebsocket.community.client.listener.lifecycle.communicator.CommunicatorLifecycleListener;
import io.obswebsocket.community.client.listener.lifecycle.communicator.CompositeCommunicatorLifecycleListener;
import io.obswebsocket.community.client.message.response.stream.GetStreamStatusResponse;

import java.util.Map;
import java.util.function.Consumer;

import pool.ListRegistry;
import pool.PoolCache;
import pool.Pooled;
import pool.Registry;

/**
 * Consumer that dispatches the accepted value by kind to the captured target.
 */
public final class CallbackDispatcher implements Consumer<Object> {
    public final int kind;
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind decides how both target and argument are cast, so a kind paired with the wrong target
     * type throws ClassCastException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object arg0) {
        switch (kind) {
            case 0: {
                // Stream status arrived; record status is requested next.
                final ObsController obs = (ObsController) target;
                final GetStreamStatusResponse response = (GetStreamStatusResponse) arg0;
                // A null response counts as no active output.
                obs.updating = (response != null) && response.getOutputActive();
                obs.remoteController.getRecordStatus(new ObsStatusConsumer(obs, 2));
                break;
            }
            case 1: {
                AnimazeClient.handleIndexResponse((AnimazeClient) target, (AMResponseIndex) arg0);
                break;
            }
            case 2: {
                // Hotkey responses need no handling.
                break;
            }
            case 3: {
                CompositeCommunicatorLifecycleListener.b((ReasonThrowable) target, (CommunicatorLifecycleListener) arg0);
                break;
            }
            case 4: {
                final Registry registry = (Registry) target;
                // target must be a ListRegistry. The entry is appended without checking for
                // duplicates.
                final Registry.Entry mat = (Registry.Entry) arg0;
                ((ListRegistry) registry).entries.add(mat);
                break;
            }
            case 5: {
                // Drop the least recently used non-empty pool of the selected map.
                final PoolCache cache = (PoolCache) target;
                // A null argument throws on unboxing. True selects pools and false selects
                // alternatePools.
                Boolean isVat = (Boolean) arg0;
                Map<Integer, Pooled.Pool> activeMap = isVat ? cache.pools : cache.alternatePools;
                long oldestTime = Long.MAX_VALUE;
                int oldestFpl = -1;
                for (Map.Entry<Integer, Pooled.Pool> e : activeMap.entrySet()) {
                    Pooled.Pool pq = e.getValue();
                    // Empty pools are never chosen, even when they are the least recently used.
                    if (pq.queue.isEmpty()) continue;
                    long lastUseNs = pq.lastUsed.get();
                    // The strict comparison keeps the first pool found when timestamps tie.
                    if (lastUseNs < oldestTime) {
                        oldestTime = lastUseNs;
                        oldestFpl = e.getKey();
                    }
                }
                // -1 means no candidate was found, so a pool whose key is negative is never
                // evicted.
                if (oldestFpl >= 0) {
                    Pooled.Pool pq = activeMap.remove(oldestFpl);
                    if (pq != null) {
                        // Without a size the pool is drained until empty.
                        int attempts = pq.size != null ? pq.size.get() - 1 : 0;
                        while (attempts >= 0) {
                            // Stops early once the queue is empty.
                            if (pq.poll() == null) break;
                            if (pq.size != null) attempts--;
                        }
                    }
                }
                break;
            }
            default: {
                // Nothing to do for this callback.
            }
            break;
        }
    }
}
