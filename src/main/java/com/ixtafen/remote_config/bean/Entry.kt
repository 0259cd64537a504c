/*
 * Holds one key and one value, both fixed once the entry is built.
 */
package com.ixtafen.remote_config.bean

class Entry<K, V>(val key: K, val value: V)
