package com.garmevia.ui.main

/**
 * The camera sheet's allow: remembers the mini app's camera permission, then opens the scanner.
 */
internal class CameraPermissionAllowListener(private val launcher: QrReaderLauncher) : () -> Unit {
    override fun invoke() {
        val activity = launcher.activity
        activity.permissionStore.setCameraPermission(activity.viewModel.appId, true)
        launcher.invoke()
    }
}
