package com.ixtafen.status

import com.ixtafen.notifier.ChangeNotifier
import com.ixtafen.status.interf.OnStatusChangeListener

object EwTriggerSDK {
    /**
     * Told of each value that a status pool stores in place of a different one.
     */
    val statusListeners = ChangeNotifier<OnStatusChangeListener>()
}
