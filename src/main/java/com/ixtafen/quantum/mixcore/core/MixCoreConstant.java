/*
 * String keys for settings maps, plus an empty-text constant; each key's doc names the value type
 * its reader expects. MixCoreGlobalSettings.loadSettings reads six of them itself when overwrite
 * is true: Debug, IInterval, CheckCtrl, DEOParam, OlParamM and EOlPCtrl. It casts each value
 * straight to Boolean or Integer. So an entry under one of these keys holding another boxed type,
 * such as a Long for IInterval, throws ClassCastException. Changing a key string changes which map
 * entries are read, so code that builds these maps must use the constants, not copied literals.
 */
package com.ixtafen.quantum.mixcore.core;

/**
 * Keys for the settings maps read by loadSettings and loadSettingsProxy.
 */
public final class MixCoreConstant {

    /**
     * Throws even when reached through reflection, so the class is never instantiated and holds
     * only constants.
     */
    private MixCoreConstant() {
        throw new AssertionError("Don't instance this.");
    }

    /** 常数 **/

    public static final String EMPTY_TEXT = "";


    /** 核心集约参数 **/

    /**
     * Int类的某些集约类型，请参考 {@link MixCoreGlobalSettings.OnlineParamsMode}
     * 如：1 (OnlineParamsMode.EW_ANALYTICS_CONFIG)
     */
    public static final String TAG_ONLINE_PARAMS_MODE = "OlParamM";

    /**
     * int:间隔时间多少秒再显示广告
     */
    public static final String TAG_INTERSTITIAL_INTERVAL = "IInterval";

    /**
     * String:SDK激励ID
     */
    public static final String TAG_REWARD_ID = "RId";

    /**
     * String:插屏广告ID
     */
    public static final String TAG_INTERSTITIAL_ID = "IId";

    /**
     * String:横幅广告ID
     */
    public static final String TAG_BANNER_ID = "BId";

    /**
     * String:调试版，不应该使用的激励ID
     */
    public static final String TAG_DEBUG_REWARD_ID = "DRId";

    /**
     * String:调试版，不应该使用的插屏ID
     */
    public static final String TAG_DEBUG_INTERSTITIAL_ID = "DIId";

    /**
     * String:调试版，不应该使用的横幅ID
     */
    public static final String TAG_DEBUG_BANNER_ID = "DBId";

    /**
     * String:应用ID
     */
    public static final String TAG_APP_ID = "AId";

    /**
     * String:应用KEY
     */
    public static final String TAG_APP_KEY = "AKey";

    /**
     * String:当前渠道
     */
    public static final String TAG_CHANNEL = "Channel";

    /**
     * String:Unity激励ID (该方式已被废弃，仅作兼容)
     */
    @Deprecated
    public static final String TAG_UNITY_ZONE_ID = "UZId";

    /**
     * int:横幅广告高度
     */
    public static final String TAG_BANNER_HEIGHT = "BHeight";

    /**
     * int:横幅广告宽度
     */
    public static final String TAG_BANNER_WIDTH = "BWidth";

    /**
     * int:延迟加载广告时间
     */
    public static final String TAG_DELAY_LOAD_ADS_TIME = "DLATime";

    /**
     * Unlike its neighbours it has no doc giving its value type; its string "HSInterval" differs
     * from the "IInterval" key, so the two are separate map entries.
     */
    public static final String TAG_HOME_SHOW_INTERSTITIAL = "HSInterval";

    /**
     * boolean:是否开启调试
     */
    public static final String TAG_DEBUG = "Debug";

    /**
     * boolean:是否检查服务器开关控制
     */
    public static final String TAG_CHECK_CTRL = "CheckCtrl";

    /**
     * boolean:是否开启集约在线参数
     */
    public static final String TAG_ENABLE_ONLINE_PARAMS = "DEOParam";

    /**
     * boolean:是否启用版本检查
     */
    public static final String TAG_VERSION_CHECK_ENABLE = "VCEnable";

    /**
     * boolean:是否开启控制在线参数平台开关控制
     */
    public static final String TAG_ENABLE_ONLINE_PARAM_CONTROL = "EOlPCtrl";

    /**
     * boolean:是否允许透明导航栏
     */
    public static final String TAG_TRANSPARENT_NAV_BAR = "TNBar";

    /**
     * String:显式广告投放策略
     */
    public static final String TAG_SHOW_POLICY = "SPPolicy";

    /**
     * boolean:是否启用惰性初始化。【注意：若启用，将会在首次调用展示广告时才会初始化广告环境】
     */
    public static final String TAG_LAZY_INITIALIZE = "LInit";

    /**
     * boolean 是否使用调试广告ID。注意调试版应该使用该ID，而正式版应该update此字段为false
     */
    public static final String TAG_USE_DEBUG_ADS_ID = "UDAId";
}
