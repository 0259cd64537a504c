package com.ixtafen.policy.util

import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.sp_state_notifier.SpState

/**
 * The policy flags (1L accepted, 4L sex recorded, 8L dialog shown once) and the auth result.
 */
object PolicyStateObj {

    val state = StateHolder()

    @Volatile
    var authState = EwPolicySDK.AuthMode.UnAuth

    /**
     * Each SpState caches its value, so the holder keeps the one that wrote last.
     */
    class StateHolder {
        @Volatile
        private var current: SpState? = null

        fun update(state: SpState) {
            current = state
        }

        /**
         * False until a state has been installed.
         */
        fun hasState(flag: Long): Boolean = current?.hasState(flag) ?: false
    }
}
