package com.ixtafen.quantum.mixcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.quantum.mixcore.core.filter.MixCoreAction2;
import com.ixtafen.quantum.mixcore.core.listener.SingleAdsListener;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 混合SDK<br>
 * <b>运行前应当调用的方法:</b><br>
 * {@link #initialize(Application)}}在应用启动时调用<br>
 * {@link #onCreate(Activity)}}为所有Activity调用<br>
 * {@link #onDestroy(Activity)}}为所有Activity调用<br>
 *
 *
 * <b>此SDK目前将以下几种广告聚合进去</b><br>
 * 华为Ads
 * topOn
 *
 */
@SuppressWarnings("ALL")
public interface MixCore {

    /**
     * Shared log tag.
     */
    String TAG = "MixCore";

    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
    @IntDef(value = {ADsType.BANNER, ADsType.INTERSTITIAL, ADsType.REWARD_AD})
    @interface ADsType {

        int BANNER = 0;
        int INTERSTITIAL = 1;
        int REWARD_AD = 2;
    }

    /**
     * The numbers do not follow declaration order: SDK is 1 and HUAWEI is 2. currentPlatform
     * returns these numbers, so changing one changes what callers receive.
     */
    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
    @IntDef(value = {Platform.UNKNOWN, Platform.HUAWEI, Platform.SDK, Platform.MAX, Platform.TOP_ON})
    @interface Platform {
        /**
         * 未知平台
         */
        int UNKNOWN = 0;

        /**
         * MixCore平台
         */
        int HUAWEI = 2;

        /**
         * Sdk激励平台
         */
        int SDK = 1;

        /**
         * Max激励平台
         */
        int MAX = 3;

        /**
         * TopOn激励平台
         */
        int TOP_ON = 4;
    }

    /**
     * Result codes are shared by ad callbacks and MixCoreAdsBaseResult.getCode. REWARDED is 0, so
     * a default int must not be read as a result.
     */
    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
    @IntDef(value = {ResultCode.REWARDED, ResultCode.CLOSE, ResultCode.NOT_FOUND, ResultCode.ERROR, ResultCode.CLICKED, ResultCode.SHOW})
    @interface ResultCode {
        // The only code that means a reward was earned.
        int REWARDED = 0;
        int CLOSE = 1;
        int NOT_FOUND = 2;
        // Distinct from NOT_FOUND (2), which is the code when no ad is available.
        int ERROR = 3;
        int CLICKED = 4;
        int SHOW = 5;
    }

    /**
     * 初始化。在应用启动时调用此方法
     */
    void initialize(@NonNull Application application);

    /**
     * 设置当前视图上下文，在Activity启动的OnCreate回调中调用此方法
     *
     * @param activity Activity视图
     */
    void onCreate(@NonNull Activity activity);

    /**
     * 当某个Activity销毁时，调用此方法
     *
     * @param activity Activity视图
     */
    void onDestroy(@NonNull Activity activity);

    /**
     * Forwarded per Activity, like onCreate and onDestroy.
     */
    void onResume(@NonNull Activity activity);

    /**
     * Paired with onResume for the same Activity.
     */
    void onPause(@NonNull Activity activity);

    /**
     * 安装库环境
     *
     * @param baseContext Context上下文
     * @param activity    初始上下文所在的Activity视图
     * @param settings    安装设置
     * @return 真实的Base Context
     */
    @NonNull
    Context install(@NonNull Context baseContext, @NonNull Activity activity, @Nullable MixCoreInstallSettings settings);

    /**
     * 获取当前平台
     *
     * @return 应返回如下内容之一<br>
     * Platform.UNKNOWN : 未知平台<br>
     * Platform.HUAWEI : MixCore平台<br>
     * Platform.SDK : Sdk激励平台<br>
     * Platform.MAX : Max激励平台<br>
     * Platform.TOP_ON : TopOn激励平台
     */
    @Platform
    int currentPlatform();

    /**
     * 展示横幅广告
     *
     * @param activity 请求展示广告的Activity
     * @param fatherContainer 父容器布局,如果不为空则将放到此容器中
     * @return 高度，如果是负数则表示出现异常或发生了错误
     */
    @ResultCode
    int showBanner(@NonNull Context activity, @NonNull ViewGroup fatherContainer, boolean recreate);

    @CheckResult
    @ResultCode
    int showBanner(@NonNull Context activity, @Nullable ViewGroup fatherContainer, boolean recreate, @Nullable SingleAdsListener listener);

    /**
     * 获取横幅广告垂直高度
     *
     * @param activity 上下文
     * @return 高度
     */
    int getBannerHeight(@NonNull Context activity);

    /**
     * 关闭横幅广告
     *
     * @param activity 请求展示广告的Activity
     */
    void hideBanner(@NonNull Context activity);

    /**
     * 请求展示插屏广告
     *
     * @param activity 请求展示广告的Activity
     */
    void showInterstitial(@NonNull Context activity);

    /**
     * 请求展示插屏广告
     *
     * @param activity 请求展示广告的Activity
     * @param checkCtrl 是否要控制间隔时间后再请求，即受{MixCore#MixCoreSettings#setInterstitialInterval(int)}影响
     */
    void showInterstitial(@NonNull Context activity, boolean checkCtrl);


    /**
     * 请求展示插屏广告
     *
     * @param activity 请求展示广告的Activity
     * @param checkCtrl 是否要控制间隔时间后再请求，即受{MixCore#MixCoreSettings#setInterstitialInterval(int)}影响
     */
    void showInterstitial(@NonNull Context activity, boolean checkCtrl, @Nullable SingleAdsListener listener);

    /**
     * 请求展示激励广告
     *
     * @param activity 请求展示广告的Activity
     * @param callback 侦听激励广告回调
     */
    void showRewardAd(@NonNull Context activity,
                      @Nullable MixCoreOnAdRewardListener callback);

    /**
     * 请求展示激励广告
     *
     * @param activity 请求展示广告的Activity
     * @param callback 侦听激励广告回调
     */
    void showRewardAd(@NonNull Context activity,
                      @Nullable MixCoreOnAdRewardListener callback,
                      @Nullable MixCoreOnAdActionListener actionListener);



    /**
     * 请求检查并请求激励广告
     *
     * @param activity 多Activity引用的Activity
     * @param callback 侦听激励广告回调
     */
    MixCoreDisposable requestRewardAd(@NonNull Context activity,
                                      @NonNull MixCoreAction2<Context, Boolean> callback);

    /**
     * 清理所有请求激励广告的观察者
     * @param activity 当前视图上下文
     */
    void cleanAllRequestRewardAdObservers(@NonNull Context activity);

    /**
     * 返回是否已经加载好了可显示的横幅广告
     *
     * @param activity 多Activity引用的Activity
     */
    boolean hasBanner(@NonNull Context activity);

    /**
     * 返回是否已经加载好了可显示的插屏广告
     *
     * @param activity 多Activity引用的Activity
     */
    boolean hasInterstitial(@NonNull Context activity);

    /**
     * 返回是否已经加载好了可显示的激励广告
     *
     * @param activity 多Activity引用的Activity
     */
    boolean hasRewardAd(@NonNull Context activity);

    /**
     * 返回是否已经加载好了可显示的激励广告
     *
     * @param activity 多Activity引用的Activity
     * @param checkCtrl 是否要控制间隔时间后再请求，即受{MixCore#MixCoreSettings#setInterstitialInterval(int)}影响
     */
    boolean hasRewardAd(@NonNull Context activity, boolean checkCtrl);

    /**
     * 获取在线参数
     */
    @Nullable
    String getOnlineParams(@NonNull String name);

    /**
     * 获取MixCore全局设置
     * @return 全局设置
     */
    @NonNull
    MixCoreGlobalSettings getSettings();

    /**
     * 获取广告开关的值
     * @return true 可以显示广告
     */
    boolean getCheckCtrl();

}
