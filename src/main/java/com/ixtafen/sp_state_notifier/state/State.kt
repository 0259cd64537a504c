/*
 * Declares a bit-flag state holder: flags combine into one numeric value that can be set, cleared,
 * tested and reset.
 */
package com.ixtafen.sp_state_notifier.state

interface State<T: Number> {

  fun containState(flag: T): Boolean

  fun addState(flag: T)

  /**
   * @param addAction 附加操作, 返回值表示是否需要添加状态
   */
  fun noState(flag: T, addAction: (() -> Boolean)? = null): Boolean

  /**
   * @param doAction 附加操作
   */
  fun hasState(flag: T, doAction: (() -> Unit)? = null): Boolean

  fun restState()

  fun clearState(flag: T)

  fun value(): T
}
