package com.ew.unity.android.proxy;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ew.unity.android.ShareRectI;

/**
 * The engine's calls about the app itself.
 */
public interface CoreProxy {

    /**
     * Shows an agreement of the given type.
     */
    void agreement(@NonNull Activity activity, int type, @Nullable String message);

    /**
     * The safe insets of the screen's notch in pixels, or null when there is none (or no window).
     */
    @Nullable
    default ShareRectI getNotchScreenOffset(@Nullable Activity activity, int p1, int p2) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null;
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) return null;
        return new ShareRectI(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
    }

    /**
     * The game is up and running.
     */
    void unityStarted(@NonNull Activity activity);

    /**
     * Sends the app to the background, as the home key does.
     */
    default void returnHome(@Nullable Activity activity, int p1, long p2) {
        if (activity != null) activity.moveTaskToBack(true);
    }
}
