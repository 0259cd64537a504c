/*
 * Registers an application-wide lifecycle callback that keeps UnityAgent pointed at the most
 * recent UnityActivity. Call onCreate from the Application before any UnityActivity starts;
 * otherwise the agent has no activity until the next resume. Calling it twice registers two
 * callbacks, and both set the same value.
 */
package com.ewmobile.unity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ew.unity.android.UnityAgent;

/**
 * Prepares the bridge for the app: the engine's calls reach the proxies with the
 * {@link UnityActivity} that was last created or resumed, until it is destroyed.
 */
public final class UnityLoader {

    private UnityLoader() {
    }

    public static void onCreate(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Setting the activity on both create and resume means that returning to an older
                // UnityActivity points the agent back at it. Activities of other types never
                // replace the one held.
                if (activity instanceof UnityActivity) UnityAgent.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (activity instanceof UnityActivity) UnityAgent.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Compares by identity and clears the activity only when the destroyed one is the
                // current one. Destroying an older activity after a newer one has taken over
                // leaves the newer one in place.
                if (UnityAgent.getInstance().getActivity() == activity) UnityAgent.getInstance().setActivity(null);
            }

            // These steps are left empty, so the agent keeps its activity while that activity is
            // paused or stopped.
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }
        });
    }
}
