/*
 * Serves two roles depending on the constructor used. Built from four providers, it acts as a
 * Factory whose get() creates a BaseFragment. Built from a JsRequest, an EngineReference,
 * arguments and a ResultFuture, it acts as a PromiseCallback. When the engine promise fulfils, it
 * registers a PendingCall under a fresh UUID in the shared JsCallbacks registry and invokes the
 * request's named JavaScript function with that id and the encoded arguments. Each method casts
 * the untyped fields to the types its own constructor stored.
 */
package app.core2;

import adsruntime.Services;
import adsutil.DebugLog;
import adsutil.Utilities;

import di.Provider;
import factory.Factory;

import jsengine.AdsLog;
import jsengine.CallbackRegistry;
import jsengine.EngineReference;
import jsengine.JsCallbacks;
import jsengine.JsEngine;
import jsengine.JsEngineHandle;
import jsengine.JsRequest;
import jsengine.PendingCall;
import jsengine.PromiseCallback;
import jsengine.ResultFuture;

import providers.ItemListenerProvider;
import store.Store;
import sync.Guard;

import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class ScriptCallback implements Factory, PromiseCallback {
    public Object arguments;
    public Object callback;
    /**
     * Holds the executor Provider in the factory role and the EngineReference in the callback
     * role.
     */
    public final Object executorProvider;
    public Object request;

    /**
     * Factory-role constructor. The four providers supply, in order, the Executor, Store,
     * ItemListener and Guard passed to BaseFragment.
     */
    public ScriptCallback(Provider executorProvider, Provider arguments, ItemListenerProvider callback, Provider request) {
        this.executorProvider = executorProvider;
        this.arguments = arguments;
        this.callback = callback;
        this.request = request;
    }

    /**
     * Callback-role constructor. onFulfilled reads all four fields, so none of them may be left
     * unset.
     */
    public ScriptCallback(JsRequest request, EngineReference executorProvider, Object arguments, ResultFuture callback) {
        this.request = request;
        this.executorProvider = executorProvider;
        this.arguments = arguments;
        this.callback = callback;
    }

    @Override
    public final void onFulfilled(Object obj) {
        // The fulfilled value is expected to be the engine handle that the script is run on.
        JsEngine engine = (JsEngineHandle) obj;
        DebugLog.debug("callJs > getEngine: Promise fulfilled");
        Object args = this.arguments;
        ResultFuture future = (ResultFuture) this.callback;
        JsRequest jsRequest = (JsRequest) this.request;
        EngineReference engineReference = (EngineReference) this.executorProvider;
        String uuid = null;
        try {
            JSONObject jSONObject = new JSONObject();
            // A random id per call keeps concurrent calls from overwriting each other's registry
            // entries.
            uuid = UUID.randomUUID().toString();
            Utilities utilities = Services.INSTANCE.utilities;
            CallbackRegistry registry = JsCallbacks.REGISTRY;
            PendingCall pendingCall = new PendingCall(jsRequest, engineReference, future);
            // The entry is stored under the registry lock before the script is invoked. It is
            // keyed by the same uuid that is sent as "id".
            synchronized (registry.lock) {
                registry.callbacks.put(uuid, pendingCall);
            }
            jSONObject.put("id", uuid);
            jSONObject.put("args", jsRequest.argumentEncoder.toJson(args));
            engine.invokeJavascript(jsRequest.functionName, jSONObject);
        } catch (Exception e) {
            synchronized (JsCallbacks.REGISTRY.lock) {
                JsCallbacks.REGISTRY.callbacks.remove(uuid);
            }
            try {
                future.fail(e);
                AdsLog.error("Unable to invokeJavascript", e);
            } finally {
                engineReference.release();
            }
        }
    }

    @Override
    public final Object get() {
        // Each call reads all four providers again and returns a new BaseFragment.
        return new BaseFragment((Executor) ((Provider) this.executorProvider).get(), (Store) ((Provider) this.arguments).get(), (ItemListener) ((Provider) this.callback).get(), (Guard) ((Provider) this.request).get());
    }
}
