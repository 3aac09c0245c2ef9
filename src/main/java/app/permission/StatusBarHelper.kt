package app.permission

import android.content.res.Resources

/**
 * The system status bar's size.
 */
object StatusBarHelper {
    /** In pixels, as the system resources give it. */
    val height: Int
        get() = Resources.getSystem().run { getDimensionPixelSize(getIdentifier("status_bar_height", "dimen", "android")) }
}
