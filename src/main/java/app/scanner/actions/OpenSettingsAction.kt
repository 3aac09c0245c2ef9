package app.scanner.actions

import android.content.Intent
import android.net.Uri
import android.provider.Settings

class OpenSettingsAction(
    private val captured: CapturedActivity
) : () -> Unit {

    override fun invoke() {
        val activity = captured.activity
        // Opens this app's own system details page, addressed by its package name.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))

        // The scanner screen reads no result: on return, scanning starts again once the preview
        // surface is back and the camera is allowed.
        activity.startActivityForResult(intent, 1001)
    }
}
