/*
 * Robolectric tests of the QR code reader flow. The page asks for the reader and a camera sheet is
 * answered. The scanner screen the mini app started is then built from its intent and fed a
 * synthetic preview frame to decode. The decoded text returns through receiveResult to the mini
 * app, which answers the page, and an allowed sheet is remembered so the next request starts the
 * scanner directly. Other tests check the refusal answer, the flash toggle and how the scanner
 * handles a refused camera permission.
 */
package com.garmevia.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.provider.Settings
import android.view.SurfaceView
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.garmevia.garmevia.R
import com.garmevia.idle
import com.garmevia.lastScript
import com.garmevia.openMiniApp
import com.garmevia.page
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.qrscanner.QRScannerActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QrReaderTest {

    /** The page asks for the reader and answers the camera sheet with [button]. */
    private fun openReader(activity: GarmeviaActivity, button: Int) {
        activity.page.openQrCodeReader()
        idle()
        // button is R.id.ok to allow or R.id.dismiss_view to refuse.
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        idle()
    }

    /** The scanner screen the page started, with the camera granted and its preview surface up. */
    private fun startScanner(activity: GarmeviaActivity): QRScannerActivity {
        // Granted before the screen is built, so its setup finds the camera already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(QRScannerActivity::class.java.name, started.intent.component!!.className)
        val screen = Robolectric.buildActivity(QRScannerActivity::class.java, started.intent).setup().get()
        val holder = shadowOf(screen.findViewById<SurfaceView>(R.id.preview)).fakeSurfaceHolder
        // surfaceCreated is called by hand because no real surface appears. Looping over a copy
        // keeps the loop steady if a callback changes the holder's list.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        return screen
    }

    @Test
    fun allowedSheetScansAndPageGetsText() {
        val activity = openMiniApp()
        openReader(activity, R.id.ok)
        val screen = startScanner(activity)
        // A 640x480 NV21 preview frame (the camera's default size): the code's dark modules black in the Y plane.
        val matrix = QRCodeWriter().encode("ticket \"42\"", BarcodeFormat.QR_CODE, 640, 480)
        // The size is 640 * 480 * 3 / 2 = 460800 bytes. The first 307200 bytes are the Y plane,
        // read at column i % 640 and row i / 640. Every other byte, chroma included, is -1, that
        // is 0xFF, which is white.
        val frame = ByteArray(640 * 480 * 3 / 2) { i -> if (i < 640 * 480 && matrix[i % 640, i / 640]) 0 else -1 }
        // Passing the frame through the camera's preview callback is what makes the scanner decode
        // it, set its result and finish.
        shadowOf(screen.scanner!!.camera).invokePreviewCallback(frame)

        val result = shadowOf(screen)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Hands the scanner's result back to the mini app as the system would.
        shadowOf(activity).receiveResult(screen.intent, result.resultCode, result.resultIntent)
        assertTrue(activity.lastScript, activity.lastScript.contains("GarmeViaWebAppOpenQRCodeReader'"))
        // Quotes in the decoded text come back escaped.
        assertTrue(activity.lastScript.contains("data: \"ticket \\\"42\\\"\""))

        // Allowed before: the next call opens the scanner without the sheet.
        val sheet = ShadowDialog.getLatestDialog()
        activity.page.openQrCodeReader()
        idle()
        // The same dialog object is still the newest, so no new sheet was opened.
        assertTrue(sheet === ShadowDialog.getLatestDialog())
        assertEquals(QRScannerActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun refusedSheetAnswersFailure() {
        val activity = openMiniApp()
        openReader(activity, R.id.dismiss_view)
        assertTrue(activity.lastScript.contains("GarmeViaWebAppOpenQRCodeReaderFailed"))
        // Drains every started activity until the shadow returns null.
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        assertTrue(started.none { it.intent.component!!.className == QRScannerActivity::class.java.name })
    }

    @Test
    fun flashToggleSwitchesTorchIconAndText() {
        val activity = openMiniApp()
        openReader(activity, R.id.ok)
        val screen = startScanner(activity)
        val flash = screen.findViewById<View>(R.id.flash)

        flash.performClick()
        // The first click sets the camera to torch and swaps the icon and label; the second click
        // undoes all three.
        assertEquals("torch", screen.scanner!!.camera!!.parameters.flashMode)
        assertEquals(R.drawable.garmevia_flash_on, shadowOf(screen.flashIcon.drawable).createdFromResId)
        assertEquals("Flash on", screen.flashText.text.toString())

        flash.performClick()
        assertEquals("off", screen.scanner!!.camera!!.parameters.flashMode)
        assertEquals(R.drawable.garmevia_flash_off, shadowOf(screen.flashIcon.drawable).createdFromResId)
        assertEquals("Flash off", screen.flashText.text.toString())
    }

    @Test
    fun scannerRefusedCameraFinishesOrOffersSettings() {
        // Built with no intent; its setup itself asks for the camera.
        val refused = Robolectric.buildActivity(QRScannerActivity::class.java).setup().get()
        val asked = shadowOf(refused).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions.single())
        // A rationale to show means the user may still be asked again: plain refusal, the screen closes.
        shadowOf(refused.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // -1 is PackageManager.PERMISSION_DENIED.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        assertTrue(refused.isFinishing)

        // No rationale after a refusal: refused for good, so the app settings are offered.
        shadowOf(refused.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        // A new screen, since the first one is finishing; it reuses the first screen's request
        // code.
        val screen = Robolectric.buildActivity(QRScannerActivity::class.java).setup().get()
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button opens this app's details page in system settings, and the screen
        // stays open.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivityForResult.intent.action)
        assertFalse(screen.isFinishing)
    }
}
