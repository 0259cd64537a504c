/*
 * Ties one Activity to its optional install settings and to a PrivateContext created along with
 * it. install wraps a base Context in an InternalContextWrapper. get and require look the
 * MixCoreContext back up from a Context through that wrapper, and require turns a null lookup into
 * a MixCoreRuntimeException. Delegates receive this object as their script parameter and keep
 * per-Activity state in its PrivateContext.
 */
package com.ixtafen.quantum.mixcore.core;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.ixtafen.quantum.mixcore.core.exception.MixCoreRuntimeException;
import com.ixtafen.quantum.mixcore.core.internal.PrivateContext;

public final class MixCoreContext {

    /**
     * 安装设置
     */
    private final MixCoreInstallSettings settings;

    /**
     * 当前上下文
     */
    private final Activity activity;

    /**
     * 私有上下文
     */
    private final PrivateContext context = new PrivateContext();


    /**
     * Package-private; settings may be null, and getSettings then returns null.
     */
    MixCoreContext(@NonNull Activity activity, @Nullable MixCoreInstallSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }


    /**
     * 安装MixCore，并生成一个ContextWrapper包装Context
     *
     * @param baseContext     Base Context，一般开发者应为最开始的Context
     * @param activity        当前Activity
     * @param scriptSettings       广告设置
     * @return 返回上下文包装器，这应该作为当前视图上下文的返回值
     */
    @NonNull
    public static Context install(@NonNull Context baseContext, @NonNull Activity activity, @Nullable MixCoreInstallSettings scriptSettings) {
        return new InternalContextWrapper(baseContext, activity, scriptSettings);
    }

    @Nullable
    public static MixCoreContext get(@NonNull Context context) {
        return InternalContextWrapper.getMixCoreContext(context);
    }

    @NonNull
    public static MixCoreContext require(@NonNull Context context) {
        MixCoreContext mixCoreContext = get(context);
        if (mixCoreContext == null)
            throw new MixCoreRuntimeException("MixCore is not installed.");
        return mixCoreContext;
    }

    /**
     * 获取安装设置
     * @return 安装设置
     */
    public MixCoreInstallSettings getSettings() {
        return settings;
    }

    /**
     * 获取当前上下文所在视图
     * @return Activity
     */
    @NonNull
    public Activity getActivity() {
        return activity;
    }

    @NonNull
    public AppCompatActivity asAppCompatActivity() {
        // Unchecked cast: throws ClassCastException when the Activity is not an AppCompatActivity.
        return (AppCompatActivity) activity;
    }

    @NonNull
    public FragmentActivity asFragmentActivity() {
        // AppCompatActivity extends FragmentActivity, so any Activity that passes
        // asAppCompatActivity also passes here.
        return (FragmentActivity) activity;
    }

    /**
     * 获取私有数据
     * @return 私有数据
     */
    @NonNull
    public PrivateContext getPrivateContext() {
        // Always the same instance, so state kept here, such as the reward observers cleared by
        // cleanAllRequestRewardAdObservers, lasts as long as this object.
        return context;
    }


}
