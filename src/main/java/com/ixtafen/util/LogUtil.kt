/*
 * Wraps android.util.Log so that every call is dropped while logEnable is false. Tags are cut to
 * at most 23 characters, and extra arguments are appended to the message, each preceded by a tab.
 */
package com.ixtafen.util

object LogUtil {
    /**
     * A global switch read on every call; clearing it silences all the logging methods here.
     */
    var logEnable = true

    @JvmStatic
    fun ad(msg: String, vararg outs: Any?) {
        if (!logEnable) return
        val tag = getTag("EwAdTag")
        if (tag == "EwAdTag") {
            android.util.Log.i("EwAdTag", getMessage(msg, outs))
        } else {
            android.util.Log.i(tag, getMessage(msg, outs, "EwAdTag"))
        }
    }

    @JvmStatic
    fun verbose(tag: String, msg: String, vararg outs: Any?) {
        if (logEnable) android.util.Log.v(getTag(tag), getMessage(msg, outs))
    }

    @JvmStatic
    fun debug(tag: String, msg: String, vararg outs: Any?) {
        if (logEnable) android.util.Log.d(getTag(tag), getMessage(msg, outs))
    }

    @JvmStatic
    fun info(tag: String, msg: String, vararg outs: Any?) {
        if (!logEnable) return
        val shortTag = getTag(tag)
        if (shortTag == tag) {
            android.util.Log.i(tag, getMessage(msg, outs))
        } else {
            // When the tag had to be shortened, the full tag is written at the start of the
            // message so it is not lost.
            android.util.Log.i(shortTag, getMessage(msg, outs, tag))
        }
    }

    @JvmStatic
    fun warn(tag: String, msg: String, vararg outs: Any?) {
        if (logEnable) android.util.Log.w(getTag(tag), getMessage(msg, outs))
    }

    @JvmStatic
    fun error(tag: String, msg: String, vararg outs: Any?) {
        if (logEnable) android.util.Log.e(getTag(tag), getMessage(msg, outs))
    }

    // Shortens tags longer than 23 characters, keeping a "Tag" suffix if present
    private fun getTag(tag: String): String {
        return if (tag.length <= 23) {
            tag
        } else if (tag.endsWith("tag", true)) {
            // The 19 kept characters plus "Tag" give 22 characters. A 30-character tag ending in
            // "tag" becomes its first 19 characters followed by "Tag".
            tag.substring(0, 19) + "Tag"
        } else {
            tag.substring(0, 22)
        }
    }

    private fun getMessage(msg: String, outs: Array<out Any?>, tag: String? = null): String {
        // getMessage("load", arrayOf("a", null)) yields "load: \ta\tnull", because a null argument
        // appends the text null. With no arguments the result is just "load: ".
        val buffer = if (tag != null) StringBuffer("$tag $msg: ") else StringBuffer(msg + ": ")
        for (out in outs) {
            buffer.append("\t")
            buffer.append(out?.toString())
        }
        return buffer.toString()
    }
}
