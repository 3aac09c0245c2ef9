package com.garmevia.log

import android.util.Log

/**
 * Writes errors to logcat when enabled; a disabled logger drops them.
 */
class DefaultLogger(private val enabled: Boolean) : Logger {
    override fun error(e: Exception) {
        if (enabled) Log.e("GarmeviaSDK", e.message, e)
    }
}
