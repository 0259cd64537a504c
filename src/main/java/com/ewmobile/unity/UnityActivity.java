package com.ewmobile.unity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

/**
 * An activity that hosts the Unity player: each lifecycle step calls the subclass's hook and passes
 * the same step to the player.
 */
public abstract class UnityActivity extends Activity {

    @Nullable
    protected UnityPlayer mUnityPlayer;
    /**
     * When set, also receives this activity's lifecycle steps.
     */
    @Nullable
    protected Application.ActivityLifecycleCallbacks mUnityLife;
    /**
     * Whether the game runs here: only then the player resumes and pauses with this activity.
     */
    protected boolean isGaming;

    /**
     * Runs before the activity is created, for its settings.
     */
    protected abstract void createBefore(@Nullable Bundle savedInstanceState);

    /**
     * Runs once the activity is created, to lay it out and to call {@link #initPlayer()}.
     */
    protected abstract void createAfter(@Nullable Bundle savedInstanceState);

    protected abstract void start();

    protected abstract void stop();

    protected abstract void pause();

    protected abstract void resume();

    /**
     * Public, as Android 15's hidden {@code Context.destroy()} is.
     */
    public abstract void destroy();

    /**
     * Puts the player into this activity's views.
     */
    protected abstract void addToParent(@NonNull UnityPlayer player);

    /**
     * Creates the player and hands it to {@link #addToParent}.
     */
    protected void initPlayer() {
        mUnityPlayer = new UnityPlayer(this);
        addToParent(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        createBefore(savedInstanceState);
        super.onCreate(savedInstanceState);
        if (mUnityLife != null) mUnityLife.onActivityCreated(this, savedInstanceState);
        createAfter(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mUnityLife != null) mUnityLife.onActivityStarted(this);
        if (mUnityPlayer != null) mUnityPlayer.start();
        start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUnityLife != null) mUnityLife.onActivityResumed(this);
        resume();
        if (isGaming && mUnityPlayer != null) mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        if (isGaming && mUnityPlayer != null) mUnityPlayer.pause();
        pause();
        if (mUnityLife != null) mUnityLife.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        stop();
        if (mUnityPlayer != null) mUnityPlayer.stop();
        if (mUnityLife != null) mUnityLife.onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        destroy();
        if (mUnityPlayer != null) mUnityPlayer.destroy();
        if (mUnityLife != null) mUnityLife.onActivityDestroyed(this);
        super.onDestroy();
    }
}
