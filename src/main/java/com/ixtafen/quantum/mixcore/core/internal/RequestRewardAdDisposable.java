/*
 * Wraps one pending reward request so that its observer hears at most one answer. Both call and
 * dispose set the disposed flag, and whichever runs first wins. PrivateContext keeps these while
 * they wait, and a load result hands them back through takeRewardObservers.
 */
package com.ixtafen.quantum.mixcore.core.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixtafen.quantum.mixcore.core.MixCoreContext;
import com.ixtafen.quantum.mixcore.core.MixCoreDisposable;
import com.ixtafen.quantum.mixcore.core.filter.MixCoreAction2;

/**
 * One requestRewardAd call: answers its observer once with whether an ad is loaded, unless it was
 * disposed first.
 */
public final class RequestRewardAdDisposable implements MixCoreDisposable {

    private final Context context;
    private final MixCoreContext mixCoreContext;
    private final MixCoreAction2<Context, Boolean> observer;
    private volatile boolean disposed;

    public RequestRewardAdDisposable(@NonNull Context context, @NonNull MixCoreContext mixCoreContext,
                                     MixCoreAction2<Context, Boolean> observer) {
        this.context = context;
        this.mixCoreContext = mixCoreContext;
        this.observer = observer;
    }

    public void call(boolean loaded) {
        // The check and the set share one lock, so two racing calls cannot both pass. The observer
        // itself runs outside the lock.
        synchronized (this) {
            if (disposed) return;
            disposed = true;
        }
        // A null observer still marks the request as done.
        if (observer != null) observer.accept(context, loaded);
    }

    @Override
    public void dispose() {
        disposed = true;
        // Leaves the waiting list. A load result that already took this request skips it, because
        // disposed is set.
        mixCoreContext.getPrivateContext().removeFromRewardObservers(this);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
