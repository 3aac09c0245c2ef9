package app.scanner.actions

import android.app.Activity

/**
 * The screen the scanner's actions act on.
 */
class CapturedActivity(val activity: Activity)
