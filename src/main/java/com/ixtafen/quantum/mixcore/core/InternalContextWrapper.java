/*
 * Exposes a MixCoreContext through the standard getSystemService lookup under a private service
 * name. Any code that holds a context whose chain reaches this wrapper can fetch that object
 * through getMixCoreContext.
 */
package com.ixtafen.quantum.mixcore.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

final class InternalContextWrapper extends ContextWrapper {

    private static final String MIX_CORE_CONTEXT_SERVICE = "QuantumMixCoreContextWrapper";
    private final MixCoreContext mMixCoreContext;

    InternalContextWrapper(Context context, Activity activity, MixCoreInstallSettings settings) {
        super(context);
        mMixCoreContext = new MixCoreContext(activity, settings);
    }

    /**
     * The cast assumes nothing else in the context chain answers this service name.
     */
    public static MixCoreContext getMixCoreContext(Context context) {
        return (MixCoreContext) context.getSystemService(MIX_CORE_CONTEXT_SERVICE);
    }

    @Override
    public Object getSystemService(String name) {
        // Every other name goes to the wrapped context unchanged.
        if (MIX_CORE_CONTEXT_SERVICE.equals(name)) {
            return mMixCoreContext;
        } else {
            return super.getSystemService(name);
        }
    }

}
