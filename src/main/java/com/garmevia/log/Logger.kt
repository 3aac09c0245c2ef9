/*
 * Takes the exceptions the SDK reports; DefaultLogger and tests implement it.
 */
package com.garmevia.log

interface Logger {
    fun error(e: Exception)
}
