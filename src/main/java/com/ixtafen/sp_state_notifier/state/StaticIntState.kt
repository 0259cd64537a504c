/*
 * Keeps bit flags in a single Int. Each Number overload converts its flag with toInt and calls the
 * Int version of the same method, so a Long flag keeps only its low 32 bits.
 */
package com.ixtafen.sp_state_notifier.state

class StaticIntState: State<Number> {
  private var state: Int = 0

  override fun addState(flag: Number) {
    addState(flag.toInt())
  }

  override fun clearState(flag: Number) {
    clearState(flag.toInt())
  }

  override fun containState(flag: Number): Boolean {
    return containState(flag.toInt())
  }

  override fun hasState(flag: Number, doAction: (() -> Unit)?): Boolean {
    return hasState(flag.toInt(), doAction)
  }

  override fun noState(flag: Number, addAction: (() -> Boolean)?): Boolean {
    return noState(flag.toInt(), addAction)
  }

  fun addState(flag: Int) {
    state = state or flag
  }

  fun clearState(flag: Int) {
    state = state and flag.inv()
  }

  /**
   * True when any bit of flag is set, while hasState needs every bit; with state 0b0101 and flag
   * 0b0110 this returns true and hasState returns false.
   */
  fun containState(flag: Int): Boolean {
    return state and flag != 0
  }

  /**
   * @param doAction 附加操作
   */
  fun hasState(flag: Int, doAction: (() -> Unit)?): Boolean {
    return (state and flag == flag).also {
      if (it) {
        doAction?.invoke()
      }
    }
  }

  /**
   * @param addAction 附加操作, 返回值表示是否需要添加状态
   */
  fun noState(flag: Int, addAction: (() -> Boolean)?): Boolean {
    // A zero flag always counts as absent here, just as it always counts as present in hasState.
    return (state and flag == 0).also {
      if (it && addAction?.invoke() == true) {
        addState(flag)
      }
    }
  }

  override fun restState() {
    state = 0
  }

  override fun value(): Int {
    return state
  }


}
