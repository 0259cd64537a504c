/*
 * AdsListener subtype with no added methods, used for the listener passed to a single show call.
 */
package com.ixtafen.quantum.mixcore.core.listener;

@FunctionalInterface
public interface SingleAdsListener extends AdsListener {
}
