package com.ixtafen.notifier

open class ChangeNotifier<CALL>: Listenable<CALL> {
    /**
     * The HashSet holds each listener once, so registering it twice still yields one call per
     * change, in no guaranteed order.
     */
    val listeners = HashSet<CALL>()

    override fun addListener(listener: CALL) {
        listeners.add(listener)
    }

    override fun removeListener(listener: CALL) {
        listeners.remove(listener)
    }

    fun hasListeners() = listeners.isNotEmpty()

    fun notifyListeners(call: CALL.() -> Unit) {
        if (listeners.isEmpty()) return
        // Snapshot now, deliver later on the main thread to listeners that are still registered
        val set = HashSet<CALL>()
        set.addAll(listeners)
        NotifierHandler.postDelay {
            set.forEach { if (listeners.contains(it)) call(it) }
        }
    }
}
