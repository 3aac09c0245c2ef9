package com.garmevia.ui.main

import android.content.Intent
import app.bridge.EventMessages
import com.garmevia.ui.qrscanner.QRScannerActivity
import org.json.JSONObject

/**
 * Opens the scanner screen; the text it read goes to the page, or a failure when it came back without one.
 */
internal class QrReaderLauncher(val activity: GarmeviaActivity) : () -> Unit {
    override fun invoke() {
        val handler = activity.activityResultHandler
        handler.qrResultCallback = { text ->
            activity.evaluateScript(
                if (text != null) {
                    EventMessages.wrapEvent("GarmeViaWebAppOpenQRCodeReader", "{data: ${JSONObject.quote(text)}}")
                } else {
                    EventMessages.wrapEvent(
                        "GarmeViaWebAppOpenQRCodeReaderFailed",
                        "{error_type: \"error\", error_data: \"QR code read rejected\"}"
                    )
                }
            )
        }
        activity.startActivityForResult(Intent(activity, QRScannerActivity::class.java), handler.qrRequestCode)
    }
}
