package com.ixtafen.quantum.mixcore.core.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.ixtafen.quantum.mixcore.core.MixCoreContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The private state of one installed context: the platform's services by name and the observers
 * waiting for a rewarded ad.
 */
public final class PrivateContext {

    /**
     * A platform's per-context part, created when added and destroyed by {@link #clean()}.
     */
    public interface Service {
        void onCreate(MixCoreContext mixCoreContext);

        void onDestroy();
    }

    private final ArrayMap<String, Service> services = new ArrayMap<>();
    private final List<RequestRewardAdDisposable> rewardObservers = new ArrayList<>();

    public void addService(@NonNull String name, @NonNull Service service, @NonNull MixCoreContext mixCoreContext) {
        services.put(name, service);
        service.onCreate(mixCoreContext);
    }

    @Nullable
    public Service getService(@NonNull String name) {
        return services.get(name);
    }

    /**
     * Destroys and drops every service and drops the waiting reward observers.
     */
    public void clean() {
        for (Service service : new ArrayList<>(services.values())) service.onDestroy();
        services.clear();
        cleanAllRewardObservers();
    }

    public synchronized void addToRewardObservers(@NonNull RequestRewardAdDisposable observer) {
        rewardObservers.add(observer);
    }

    synchronized void removeFromRewardObservers(@NonNull RequestRewardAdDisposable observer) {
        rewardObservers.remove(observer);
    }

    public synchronized void cleanAllRewardObservers() {
        rewardObservers.clear();
    }

    /**
     * Hands out the waiting observers and forgets them, so each is answered once.
     */
    synchronized List<RequestRewardAdDisposable> takeRewardObservers() {
        var observers = new ArrayList<>(rewardObservers);
        rewardObservers.clear();
        return observers;
    }
}
