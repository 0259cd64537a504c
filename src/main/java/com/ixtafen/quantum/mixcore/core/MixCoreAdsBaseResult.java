/*
 * Base holder for an ad result: a MixCore.ResultCode value, the ad network's native result object
 * and a platform name, each stored in a final field by the constructor and read back through the
 * getters.
 */
package com.ixtafen.quantum.mixcore.core;

@SuppressWarnings("unused")
public abstract class MixCoreAdsBaseResult {
    /**
     * @see MixCore.ResultCode
     */
    final int code;

    /**
     * 原生结果
     */
    final Object nativeResult;

    /**
     * 结果名称
     */
    final String adsName;


    public MixCoreAdsBaseResult(@MixCore.ResultCode int code, Object nativeResult, String adsName) {
        this.code = code;
        this.nativeResult = nativeResult;
        this.adsName = adsName;
    }


    /**
     * @return 结果码
     * @see MixCore.ResultCode
     */
    @MixCore.ResultCode
    public int getCode() {
        return code;
    }

    /**
     * @return 原生的结果
     */
    public Object getNativeResult() {
        return nativeResult;
    }

    /**
     * @return 广告平台名称
     */
    public String getAdsName() {
        return adsName;
    }


}
