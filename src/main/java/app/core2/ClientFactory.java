/*
 * Builds a new Client from injected providers each time get() is called. The constructor stores
 * seven of the providers it is given and takes both clock providers from the MonotonicClockFactory
 * and WallClockFactory holder instances, not from its parameters. get() then reads every provider
 * once, in the same order as the Client constructor's arguments.
 */
package app.core2;

import android.content.Context;

import config.Configuration;
import di.Provider;
import factory.Factory;
import providers.ItemListenerProvider;
import store.Metrics;
import store.Store;
import sync.Guard;
import time.Clock;
import time.MonotonicClockFactory;
import time.WallClockFactory;

import java.util.concurrent.Executor;

/**
 * The fields are listed in the same order as the Client constructor arguments that get() passes
 * from them.
 */
public final class ClientFactory implements Factory {
    public final Provider<Context> contextProvider;
    public final Provider<Configuration> configProvider;
    public final Provider<Store> storeProvider;
    public final Provider<ItemListener> listenerProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<Guard> billingProvider;
    public final Provider<Clock> monotonicClockProvider;
    public final Provider<Clock> wallClockProvider;
    public final Provider<Metrics> metricsProvider;

    public ClientFactory(Provider<Context> contextProvider, Provider<Configuration> configProvider, Provider<Store> storeProvider, ItemListenerProvider listenerProvider, Provider<Executor> executorProvider, Provider<Guard> billingProvider, Provider<Metrics> metricsProvider) {
        // Each factory built with this constructor shares the same holder instances, so the clocks
        // cannot be swapped through this constructor.
        MonotonicClockFactory monotonicClock = MonotonicClockFactory.Holder.INSTANCE;
        WallClockFactory wallClock = WallClockFactory.Holder.INSTANCE;
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.storeProvider = storeProvider;
        // The ItemListenerProvider parameter is stored as a Provider of ItemListener, so it has to
        // supply ItemListener instances for get() to compile against Client.
        this.listenerProvider = listenerProvider;
        this.executorProvider = executorProvider;
        this.billingProvider = billingProvider;
        this.monotonicClockProvider = monotonicClock;
        this.wallClockProvider = wallClock;
        this.metricsProvider = metricsProvider;
    }

    @Override
    public final Object get() {
        // Every provider is asked again on each call, so the Client receives whatever each
        // provider returns at that moment.
        return new Client(this.contextProvider.get(), this.configProvider.get(), this.storeProvider.get(), this.listenerProvider.get(), this.executorProvider.get(), this.billingProvider.get(), this.monotonicClockProvider.get(), this.wallClockProvider.get(), this.metricsProvider.get());
    }
}
