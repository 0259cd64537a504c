/*
 * Routes each of the engine's calls to one of four proxies the app sets on the single shared
 * instance, passing along the activity held in a weak reference. Calls that carry data wrap the
 * engine's bytes in a NativeDataCreator, so the proxy picks the type to read. Answers are turned
 * into bytes by NativeDataWriter.toBytes, either here or through a callback. Proxies and the
 * activity must be set first: until then most calls return their default without reaching any
 * proxy. getNotchScreenOffset and returnHome still reach the core proxy with a null activity.
 * unityStarted runs on the main thread; every other call runs on the caller's thread.
 */
package com.ew.unity.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ew.unity.android.data.UnityAgentAdsData;
import com.ew.unity.android.proxy.AdsProxy;
import com.ew.unity.android.proxy.ConnectionProxy;
import com.ew.unity.android.proxy.CoreProxy;
import com.ew.unity.android.proxy.OperateProxy;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The engine's way into the app: each of the engine's calls reaches the proxy the app set, with
 * the current activity. With no proxy or no activity a call does nothing and answers its default.
 */
public final class UnityAgent {

    /**
     * The engine's side of an answer: the answer's bytes in the {@link NativeDataWriter} layout,
     * or null for none.
     */
    public interface Callback {
        void call(@Nullable byte[] data);
    }

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final UnityAgent INSTANCE = new UnityAgent();

    /**
     * Each proxy starts null, and each setter also accepts null; a null proxy makes every call of
     * its group return its default.
     */
    private AdsProxy adsProxy;
    private CoreProxy coreProxy;
    private OperateProxy operateProxy;
    private ConnectionProxy connectionProxy;
    /**
     * Starts as an empty reference, so getActivity returns null instead of throwing. Being weak,
     * it does not keep a destroyed activity in memory.
     */
    @NonNull
    private WeakReference<Activity> activity = new WeakReference<>(null);

    private UnityAgent() {
    }

    @NonNull
    public static UnityAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Runs block on the main thread: at once when called there, else posted to it.
     */
    public static void postMainThread(@NonNull Runnable block) {
        // Comparing loopers tells whether the caller is on the main thread. There block runs
        // before this method returns; from any other thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.run();
        } else {
            new Handler(Looper.getMainLooper()).post(block);
        }
    }

    public void setAdsProxy(@Nullable AdsProxy proxy) {
        adsProxy = proxy;
    }

    public void setCoreProxy(@Nullable CoreProxy proxy) {
        coreProxy = proxy;
    }

    public void setOperateProxy(@Nullable OperateProxy proxy) {
        operateProxy = proxy;
    }

    public void setConnectionProxy(@Nullable ConnectionProxy proxy) {
        connectionProxy = proxy;
    }

    public void setActivity(@Nullable Activity current) {
        // A new reference replaces the old one; passing null makes getActivity return null from
        // then on.
        activity = new WeakReference<>(current);
    }

    @Nullable
    public Activity getActivity() {
        return activity.get();
    }

    // The engine's calls.

    @NonNull
    public String getOnlineParam(@NonNull String key) {
        Activity current = getActivity();
        // With no activity or no ads proxy, getOnlineParam("x") returns "" without reaching the
        // proxy.
        return current == null || adsProxy == null ? "" : adsProxy.getOnlineParam(current, key);
    }

    public boolean hasBanner() {
        Activity current = getActivity();
        return current != null && adsProxy != null && adsProxy.hasBanner(current);
    }

    public void showBanner(@Nullable String message) {
        Activity current = getActivity();
        if (current != null && adsProxy != null) adsProxy.showBanner(current, message);
    }

    public void hideBanner(@Nullable String message) {
        Activity current = getActivity();
        if (current != null && adsProxy != null) adsProxy.hideBanner(current, message);
    }

    public float getBannerHeight(boolean ratio) {
        Activity current = getActivity();
        return current == null || adsProxy == null ? 0f : adsProxy.getBannerHeight(current, ratio);
    }

    public boolean hasInterstitial() {
        Activity current = getActivity();
        return current != null && adsProxy != null && adsProxy.hasInterstitial(current);
    }

    public void showInterstitial(@Nullable String message) {
        Activity current = getActivity();
        if (current != null && adsProxy != null) adsProxy.showInterstitial(current, message);
    }

    public boolean hasIncentiveVideo() {
        Activity current = getActivity();
        return current != null && adsProxy != null && adsProxy.hasIncentiveVideo(current);
    }

    public void showIncentiveVideo(@Nullable String message, @NonNull Callback callback) {
        Activity current = getActivity();
        if (current != null && adsProxy != null) {
            // With no activity or no ads proxy, the engine's callback is never called, so the
            // engine gets no answer at all. Otherwise the proxy answers with a UnityAgentAdsData,
            // which the wrapper turns into bytes.
            adsProxy.showIncentiveVideo(current, message, new UnityAgentCallback<UnityAgentAdsData>(callback));
        }
    }

    public void agreement(int type, @Nullable String message) {
        Activity current = getActivity();
        if (current != null && coreProxy != null) coreProxy.agreement(current, type, message);
    }

    /**
     * Reaches the proxy on the main thread, which may show a dialog.
     */
    public void unityStarted() {
        // The activity and proxy are checked when the posted block runs, not when unityStarted is
        // called. A proxy set, or an activity cleared, in between changes the outcome.
        postMainThread(() -> {
            Activity current = getActivity();
            if (current != null && coreProxy != null) coreProxy.unityStarted(current);
        });
    }

    @Nullable
    public byte[] getNotchScreenOffset(int p1, int p2) {
        // The activity may be null here; CoreProxy's default then returns null. A rect becomes
        // four INT values of 1 type byte plus 4 bytes each: (0, 80, 0, 0) gives 20 bytes.
        ShareRectI rect = coreProxy == null ? null : coreProxy.getNotchScreenOffset(getActivity(), p1, p2);
        return rect == null ? null : NativeDataWriter.toBytes(rect);
    }

    public void returnHome(int p1, long p2) {
        // The activity is passed even when null; CoreProxy's default then does nothing.
        if (coreProxy != null) coreProxy.returnHome(getActivity(), p1, p2);
    }

    public void onEvent(int platforms, @NonNull String event) {
        Activity current = getActivity();
        if (current != null && operateProxy != null) operateProxy.onEvent(current, platforms, event);
    }

    public void onEvent(int platforms, @NonNull String event, @Nullable Map<String, String> params) {
        Activity current = getActivity();
        if (current != null && operateProxy != null) operateProxy.onEvent(current, platforms, event, params);
    }

    public void feedback(@Nullable String message) {
        Activity current = getActivity();
        if (current != null && operateProxy != null) operateProxy.feedback(current, message);
    }

    public void rate(@Nullable String message) {
        Activity current = getActivity();
        if (current != null && operateProxy != null) operateProxy.rate(current, message);
    }

    /**
     * A numbered call with the engine's data (null for none) and no answer.
     */
    public void unityCall(int key, @Nullable byte[] data) {
        Activity current = getActivity();
        // Each call gets a new creator. If the engine sent no data, creator.create returns null
        // for any type.
        if (current != null && connectionProxy != null) connectionProxy.unityCall(current, key, new NativeDataCreator(data));
    }

    /**
     * A numbered call answered at once: the answer's bytes, or null for none.
     */
    @Nullable
    public byte[] unityCallReturn(int key, @Nullable byte[] data) {
        Activity current = getActivity();
        // A null result means either that nothing could be reached or that the proxy answered
        // null; the engine cannot tell these apart.
        if (current == null || connectionProxy == null) return null;
        NativeData answer = connectionProxy.unityCallReturn(current, key, new NativeDataCreator(data));
        return answer == null ? null : NativeDataWriter.toBytes(answer);
    }

    /**
     * A numbered call answered later through callback.
     */
    public void unityCallCallback(int key, @Nullable byte[] data, @NonNull Callback callback) {
        Activity current = getActivity();
        if (current != null && connectionProxy != null) {
            // The engine's raw callback is passed on, so the proxy must build the answer bytes
            // itself. A proxy that never calls it leaves the engine without an answer.
            connectionProxy.unityCallCallback(current, key, new NativeDataCreator(data), callback);
        }
    }
}
