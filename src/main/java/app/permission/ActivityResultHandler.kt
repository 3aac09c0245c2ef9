/*
 * Routes results of activities launched for a result to callbacks held in its fields, choosing by
 * request codes 1000 to 1005. A caller assigns the matching callback before launching;
 * openSettings stores its own callback before starting the settings screen. The owning activity
 * must forward onActivityResult here, which runs one branch by request code and does nothing when
 * the callback is null or the code matches none.
 */
package app.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class ActivityResultHandler(val activity: Activity) {
    val qrRequestCode = 1000
    val settingsRequestCode = 1001
    val resumeRequestCode = 1002
    val galleryRequestCode = 1003
    val openLocationRequestCode = 1004
    val chooseLocationRequestCode = 1005

    /**
     * Callbacks stay assigned after they fire, so a later result with the same code calls them
     * again.
     */
    var qrResultCallback: ((String?) -> Unit)? = null
    var onImagesResult: ((Boolean) -> Unit)? = null
    var settingsResultCallback: (() -> Unit)? = null
    var resumeCallback: (() -> Unit)? = null
    var onOpenLocationResult: ((Boolean) -> Unit)? = null
    var onChooseLocationResult: ((Double, Double) -> Unit)? = null

    fun openSettings(onResult: () -> Unit) {
        settingsResultCallback = onResult
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivityForResult(intent, settingsRequestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == qrRequestCode) {
            // Missing data or a missing extra reaches the callback as null.
            val result = data?.getStringExtra("qr_result")
            qrResultCallback?.invoke(result)
        } else if (requestCode == galleryRequestCode) {
            // Any result other than RESULT_OK, including cancel, counts as no image shown.
            val shown = resultCode == Activity.RESULT_OK
            onImagesResult?.invoke(shown)
        } else if (requestCode == settingsRequestCode) {
            settingsResultCallback?.invoke()
        } else if (requestCode == resumeRequestCode) {
            resumeCallback?.invoke()
        } else if (requestCode == openLocationRequestCode) {
            val enabled = resultCode == android.app.Activity.RESULT_OK
            onOpenLocationResult?.invoke(enabled)
        } else if (requestCode == chooseLocationRequestCode) {
            // Missing data or extras yield 0.0, and resultCode is not checked, so a cancelled pick
            // reaches the callback as (0.0, 0.0).
            val latitude = data?.getDoubleExtra("latitude", 0.0) ?: 0.0
            val longitude = data?.getDoubleExtra("longitude", 0.0) ?: 0.0
            onChooseLocationResult?.invoke(latitude, longitude)
        }
    }
}
