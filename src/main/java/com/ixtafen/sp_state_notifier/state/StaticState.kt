/*
 * Keeps bit flags in one 64-bit Long. The Number overloads convert each flag with toLong and pass
 * it on to the Long methods, which do the bit work on the single private field.
 */
package com.ixtafen.sp_state_notifier.state

class StaticState : State<Number> {
  private var state: Long = 0

  override fun addState(flag: Number) {
    addState(flag.toLong())
  }

  override fun clearState(flag: Number) {
    clearState(flag.toLong())
  }

  override fun containState(flag: Number): Boolean {
    return containState(flag.toLong())
  }

  override fun hasState(flag: Number, doAction: (() -> Unit)?): Boolean {
    return hasState(flag.toLong(), doAction)
  }

  override fun noState(flag: Number, addAction: (() -> Boolean)?): Boolean {
    return noState(flag.toLong(), addAction)
  }

  fun addState(flag: Long) {
    state = state or flag
  }

  fun clearState(flag: Long) {
    state = state and flag.inv()
  }

  fun containState(flag: Long): Boolean {
    return (state and flag) != 0L
  }

  /**
   * @param doAction 附加操作
   */
  fun hasState(flag: Long, doAction: (() -> Unit)?): Boolean {

    return (state and flag == flag).also {
      if (it) {
        doAction?.invoke()
      }
    }
  }

  /**
   * @param addAction 附加操作, 返回值表示是否需要添加状态
   */
  fun noState(flag: Long, addAction: (() -> Boolean)?): Boolean {
    // addAction runs only when no bit of flag is set, and the flag is added only if the action
    // returns true; a null action adds nothing.
    return (state and flag == 0L).also {
      if (it && addAction?.invoke() == true) {
        addState(flag)
      }
    }
  }

  override fun value(): Long {
    return state
  }

  override fun restState() {
    state = 0
  }
}
