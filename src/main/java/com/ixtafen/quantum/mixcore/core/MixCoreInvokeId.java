/*
 * Annotation type that holds integer identifiers and can mark fields, methods, parameters and
 * local variables; it is recorded in class files but not kept at runtime. The constants are
 * grouped by platform, and the leading digit of each six-digit value matches its group: 1 for Max,
 * 2 for the SDK platform, 3 for Huawei and 4 for TopOn.
 */
package com.ixtafen.quantum.mixcore.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface MixCoreInvokeId {

    int SDK_ENABLE_HOME_SHOW_INTERSTITIAL = 200001;

    int SDK_ENABLE_TRANSPARENT_NAV_BAR = 200002;

    int SDK_ENABLE_VERSION_CHECK = 200003;

    int SDK_SHOW_POLICY = 200005;

    int SDK_DELAY_LOAD_ADS_TIME = 200006;

/*  |----------------------------- Top on -----------------------------|  */

    int TOP_ON_APP_KEY = 400001;

    int TOP_ON_APP_ID = 400002;

    int TOP_ON_CHANNEL = 400003;

    int TOP_ON_BANNER_HEIGHT = 400004;

    int TOP_ON_BANNER_WIDTH = 400005;

    int TOP_ON_BANNER_ID = 400006;

    int TOP_ON_INTERSTITIAL_ID = 400007;
    
    int TOP_ON_REWARD_ID = 400008;

/*  |----------------------------- Max -----------------------------|  */

    int MAX_BANNER_ID = 100001;

    int MAX_INTERSTITIAL_ID = 100002;

    int MAX_REWARD_ID = 100003;

    int MAX_LAZY_INITIALIZE = 100005;

/*  |----------------------------- Huawei -----------------------------|  */

    int HUAWEI_BANNER_ID = 300001;

    int HUAWEI_INTERSTITIAL_ID = 300002;

    int HUAWEI_REWARD_ID = 300003;

    // Listed ahead of the Huawei debug ad ids, although its value, 300007, comes after theirs.
    int HUAWEI_USE_DEBUG_ADS_ID = 300007;

    int HUAWEI_DEBUG_BANNER_ID = 300004;
    
    int HUAWEI_DEBUG_INTERSTITIAL_ID = 300005;

    int HUAWEI_DEBUG_REWARD_ID = 300006;

}
