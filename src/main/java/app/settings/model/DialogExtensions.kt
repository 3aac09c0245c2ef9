package app.settings.model

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * Shows message with a button that runs leftAction and a cancel button; cancelling in any way runs cancelAction.
 */
fun Activity.showDialog(message: String, leftButtonText: String, leftAction: () -> Unit, cancelAction: () -> Unit = {}) {
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(leftButtonText) { _, _ -> leftAction() }
        .setNegativeButton(android.R.string.cancel) { _, _ -> cancelAction() }
        .setOnCancelListener { cancelAction() }
        .show()
}
