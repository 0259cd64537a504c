package com.ixtafen.quantum.mixcore.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

final class InternalContextWrapper extends ContextWrapper {

    /**
     * Private service name used as a lookup key so any context built on this wrapper can reach the
     * MixCoreContext.
     */
    private static final String FRAGMENT_SERVICE = "QuantumMixCoreContextWrapper";
    private final MixCoreContext mWrapper;

    InternalContextWrapper(Context context, Activity activity, MixCoreInstallSettings settings) {
        super(context);
        mWrapper = new MixCoreContext(activity, settings);
    }

    /**
     * Returns null-or-whatever the chain yields for an unknown service name when the context was
     * not built on this wrapper; callers must handle a missing result.
     */
    public static MixCoreContext getContextWrapper(Context context) {
        return (MixCoreContext) context.getSystemService(FRAGMENT_SERVICE);
    }

    @Override
    public Object getSystemService(String name) {
        if (FRAGMENT_SERVICE.equals(name)) {
            return mWrapper;
        } else {
            return super.getSystemService(name);
        }
    }

}
