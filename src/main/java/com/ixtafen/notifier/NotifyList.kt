/*
 * An ArrayList that reports its own mutations to registered OnListChangeListener objects. Each
 * mutating override changes the list through super first, then queues callbacks through
 * notifyListeners. That method copies the listener set and hands the delivery to NotifierHandler,
 * so callbacks run later on the main thread and skip any listener removed in between. Bulk
 * removals and clear collapse into onUpdateAll, and transitions between empty and non-empty are
 * also reported as onEmpty and onNotEmpty.
 */
package com.ixtafen.notifier

open class NotifyList<T>: ArrayList<T>(), Listenable<OnListChangeListener<T>> {
    private val listeners = HashSet<OnListChangeListener<T>>()

    override fun addListener(listener: OnListChangeListener<T>) {
        listeners.add(listener)
    }

    override fun removeListener(listener: OnListChangeListener<T>) {
        listeners.remove(listener)
    }

    fun hasListener(listener: OnListChangeListener<T>) = listener in listeners

    protected fun hasListeners() = listeners.isNotEmpty()

    fun notifyAllData() {
        notifyListeners {
            it.onUpdateAll()
        }
    }

    /**
     * Listeners are copied before posting, so one added after this call gets none of these
     * callbacks.
     */
    private fun notifyListeners(call: (OnListChangeListener<T>) -> Unit) {
        if (listeners.isEmpty()) return
        // Snapshot now, deliver later on the main thread to listeners that are still registered
        val set = HashSet<OnListChangeListener<T>>()
        set.addAll(listeners)
        NotifierHandler.postDelay {
            set.forEach { if (listeners.contains(it)) call(it) }
        }
    }

    override operator fun set(index: Int, element: T): T {
        // Emptiness is captured before the change, so onNotEmpty fires only for the call that
        // fills an empty list.
        val isEmptyNow = isEmpty()
        // When the same instance is already at index, super.set is skipped, but onItemChanged is
        // still sent.
        val value = if (this[index] === element) element else super.set(index, element)
        notifyListeners {
            it.onItemChanged(index, element)
            if (isEmptyNow) it.onNotEmpty()
        }
        return value
    }

    /**
     * Appends with no callback at all, and any exception from the append is ignored.
     */
    fun addWithoutNotify(element: T) {
        try {
            super.add(element)
        } catch (ignored: Exception) { }
    }

    override fun add(element: T): Boolean {
        val isEmptyNow = isEmpty()
        // The old size is the new element's position: adding to a list of 3 reports
        // onItemInserted(3, element).
        val index = size
        val changed = super.add(element)
        notifyListeners {
            it.onItemInserted(index, element)
            if (isEmptyNow) it.onNotEmpty()
        }
        return changed
    }

    override fun add(index: Int, element: T) {
        val isEmptyNow = isEmpty()
        super.add(index, element)
        notifyListeners {
            it.onItemInserted(index, element)
            if (isEmptyNow) it.onNotEmpty()
        }
    }

    override fun addAll(elements: Collection<T>): Boolean {
        // An empty collection returns false at once, so no callback is queued.
        if (elements.isEmpty()) return false
        val isEmptyNow = isEmpty()
        // The range starts at the old size: adding 3 items to a list of 2 reports
        // onItemRangeInserted(2, 3).
        val index = size
        val changed = super.addAll(elements)
        if (changed) notifyListeners {
            it.onItemRangeInserted(index, elements.size)
            if (isEmptyNow) it.onNotEmpty()
        }
        return changed
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        if (elements.isEmpty()) return false
        val isEmptyNow = isEmpty()
        val changed = super.addAll(index, elements)
        if (changed) notifyListeners {
            it.onItemRangeInserted(index, elements.size)
            if (isEmptyNow) it.onNotEmpty()
        }
        return changed
    }

    override fun remove(element: T): Boolean {
        // indexOf and remove both act on the first equal element, so the reported index is the one
        // removed.
        val index = super.indexOf(element)
        if (index < 0) return false
        val changed = super.remove(element)
        if (changed) notifyListeners {
            it.onItemRemoved(index)
            // isEmpty here is read when the callback runs on the main thread, not at removal time.
            if (isEmpty()) it.onEmpty()
        }
        return changed
    }

    override fun removeAt(index: Int): T {
        // An out-of-range index throws here, before any callback is queued.
        val value = super.removeAt(index)
        notifyListeners {
            it.onItemRemoved(index)
            if (isEmpty()) it.onEmpty()
        }
        return value
    }

    override fun clear() {
        // Captured before clearing, so clearing an already empty list sends nothing.
        val changed = isNotEmpty()
        super.clear()
        notifyUpdateAll(changed)
    }

    /**
     * Positions of removed items are not tracked, so listeners get onUpdateAll whenever super
     * reports a change.
     */
    override fun removeAll(elements: Collection<T>) = notifyUpdateAll(super.removeAll(elements))

    override fun retainAll(elements: Collection<T>) = notifyUpdateAll(super.retainAll(elements))

    private fun notifyUpdateAll(changed: Boolean): Boolean {
        if (changed) notifyListeners {
            it.onUpdateAll()
            if (isEmpty()) it.onEmpty()
        }
        return changed
    }

    fun move(from: Int, to: Int, newValue: T? = null) {
        // Equal indexes return at once, even if newValue is given.
        if (from == to) return
        // Listeners receive onItemMoved alone. to indexes the list after removal: [a,b,c] with
        // move(0, 2) gives [b,c,a].
        val temp = super.removeAt(from)
        super.add(to, newValue ?: temp)
        notifyListeners {
            it.onItemMoved(from, to)
        }
    }
}
