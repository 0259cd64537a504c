package com.ixtafen.policy.util

import java.util.Locale

object PolicyColorUtil {
    /**
     * An Android colour as a CSS colour "#rrggbb"; the alpha byte is dropped, so 0x3D3D3D and
     * 0xFF3D3D3D give the same colour.
     */
    fun transferColor(color: Int): String {
        return String.format(Locale.US, "#%06x", color and 0xFFFFFF)
    }
}
