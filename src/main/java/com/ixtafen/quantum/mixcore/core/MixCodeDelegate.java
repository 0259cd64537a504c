package com.ixtafen.quantum.mixcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.quantum.mixcore.core.filter.MixCoreAction2;
import com.ixtafen.quantum.mixcore.core.internal.InternalUtils;
import com.ixtafen.quantum.mixcore.core.listener.SingleAdsListener;

/**
 * Platform-specific ad backend bound to one MixCore. TSettings is the concrete settings type that
 * getSettings returns.
 */
@SuppressWarnings("ALL")
public abstract class MixCodeDelegate<TSettings extends MixCoreGlobalSettings> {

    /**
     * 当前依赖的基础管理类
     */
    protected final MixCore mixCore;

    /**
     * The MixCore is fixed for the life of the delegate, and current() hands back this same
     * instance.
     */
    public MixCodeDelegate(MixCore mixCore) {
        this.mixCore = mixCore;
    }


    /**
     * 获取当前依赖的基础管理类
     * @return 基础管理类
     */
    public final MixCore current() {
        // Always the instance given to the constructor.
        return mixCore;
    }

    /**
     * 获取当前平台
     *
     * @return 应返回如下内容之一<br>
     * Platform.HUAWEI : MixCore平台<br>
     * Platform.SDK : Sdk激励平台<br>
     * Platform.MAX : Max激励平台<br>
     * Platform.TOP_ON : TopOn激励平台
     */
    public abstract int currentPlatform();


    /**
     * 获取全局配置
     *
     * @return 获取全局配置
     */
    public abstract TSettings getSettings();

    /**
     * 从服务器获取配置参数
     *
     * @param name 参数名称
     * @return 参数值
     */
    @Nullable
    public String getOnlineParams(@NonNull String name) {
        // The lookup goes through getSettings(), so a subclass must have its settings ready before
        // online parameters are read.
        return InternalUtils.getOnlineParameter(getSettings(), name);
    }

    /**
     * 获取广告控制
     *
     * @return true该用广告
     */
    public abstract boolean getCheckCtrl();


    /**
     * 设置当前视图上下文，在Activity启动的OnCreate回调中调用此方法
     *
     * @param activity Activity视图
     */
    public abstract void onCreate(@NonNull Activity activity);

    /**
     * Per-Activity resume hook, called with the Activity being resumed.
     */
    public abstract void onResume(@NonNull Activity activity);

    /**
     * Per-Activity pause hook, paired with onResume for the same Activity.
     */
    public abstract void onPause(@NonNull Activity activity);


    @CallSuper
    public abstract void onDestroy(@NonNull Activity activity);

    /**
     * 安装库环境
     *
     * @param baseContext Context上下文
     * @param activity    初始上下文所在的Activity视图
     * @param settings    安装设置
     * @return 真实的Base Context
     */
    @NonNull
    public abstract Context install(@NonNull Context baseContext, @NonNull Activity activity, @Nullable MixCoreInstallSettings settings);



    /**
     * 初始化操作
     *
     * @param application Application
     */
    public abstract void initialize(@NonNull Application application);

    /**
     * 展示横幅广告
     *
     * @param script     当前广告脚本信息
     * @param activity   当前视图
     * @param container   父容器，如果不为空则将自动插入到此容器中央底部
     * @param autoDestroy 当窗口销毁时是否自动销毁
     * @param listener   广告加载监听
     * @return 错误代码
     */
    public abstract int showBanner(@NonNull MixCoreContext script,
                                   @NonNull Context activity,
                                   @Nullable ViewGroup container,
                                   boolean autoDestroy,
                                   @Nullable SingleAdsListener listener);


    /**
     * 关闭横幅广告
     *
     * @param script    当前广告脚本信息
     * @param baseContext Context上下文
     */
    public abstract void hideBanner(@NonNull MixCoreContext script, @NonNull Context baseContext);

    /**
     * 展示插屏广告
     * 这将会直接调用广告展示
     *
     * @param script         当前广告脚本信息
     * @param baseContext Context上下文
     * @param checkCtrl       是否对广告控制进行检查
     * @param listener       广告加载监听
     * @return true 调用展示广告的操作成功
     */
    public abstract boolean showInterstitial(@NonNull MixCoreContext script,
                                             @NonNull Context baseContext,
                                             boolean checkCtrl,
                                             @Nullable SingleAdsListener listener);


    /**
     * 展示激励广告
     * 这将会直接调用广告展示
     *
     * @param script         当前广告脚本信息
     * @param baseContext Context上下文
     * @param rewardListener 奖励监听器
     * @param actionListener 展示动作监听器
     * @return true 调用展示广告的操作成功
     */
    public abstract boolean showRewardAd(@NonNull MixCoreContext script,
                                         @NonNull Context baseContext,
                                         @Nullable MixCoreOnAdRewardListener rewardListener,
                                         @Nullable MixCoreOnAdActionListener actionListener);


    /**
     * 检查并请求激励广告
     *
     * @param script    当前广告脚本信息
     * @param baseContext Context上下文
     * @param callback  广告是否成功的回调
     */
    public abstract MixCoreDisposable requestRewardAd(@NonNull MixCoreContext script,
                                                      @NonNull Context baseContext,
                                                      @NonNull MixCoreAction2<Context, Boolean> callback);

    /**
     * 清理所有请求激励广告的观察者
     * @param script 当前广告脚本信息
     * @param baseContext Context上下文
     */
    public void cleanAllRequestRewardAdObservers(@NonNull MixCoreContext script, @NonNull Context baseContext) {
        // A null script is ignored even though the parameter is marked @NonNull. baseContext is
        // not used here.
        if (script == null) return;
        // Reward observers live in the script's PrivateContext, so clearing them affects only this
        // installed context.
        script.getPrivateContext().cleanAllRewardObservers();
    }

    /**
     * 返回是否已经存在并加载好了的横幅广告
     *
     * @param script   当前广告脚本信息
     * @param activity 当前视图
     * @return true：已存在，false：不存在
     */
    public abstract boolean hasBanner(@NonNull MixCoreContext script, @NonNull Context activity);


    /**
     * 返回是否已经存在并加载好了的插屏广告
     *
     * @param script   当前广告脚本信息
     * @param activity 当前视图
     * @return true：已存在，false：不存在
     */
    public abstract boolean hasInterstitial(@NonNull MixCoreContext script, @NonNull Context activity);

    /**
     * 获取横幅广告高度
     * @param activity 当前视图
     * @return 高度
     */
    public abstract int getBannerHeight(@NonNull Context activity);

    /**
     * 返回是否已经存在并加载好了的激励广告
     *
     * @param script   当前广告脚本信息
     * @param activity 当前视图
     * @return true：已存在，false：不存在
     */
    public abstract boolean hasRewardAd(@NonNull MixCoreContext script, @NonNull Context activity, boolean checkCtrl);
}
