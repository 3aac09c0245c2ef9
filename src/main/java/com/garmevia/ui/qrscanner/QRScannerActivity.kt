/*
 * Runs the scan screen: it asks for camera permission, waits for the preview surface, and starts
 * QrScanner only when both are present. Either surfaceCreated or the permission answer can come
 * last, so both go through scan(), which checks the other condition. The scanner's callback sets
 * the result and finishes. The close button, a refusal and the settings dialog's cancel all leave
 * through the same FinishActivityAction.
 */
package com.garmevia.ui.qrscanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import app.permission.PermissionRequester
import app.scanner.actions.CapturedActivity
import app.scanner.actions.FinishActivityAction
import app.scanner.actions.FlashToggleListener
import app.scanner.actions.OpenSettingsAction
import app.settings.model.SettingsParser
import com.garmevia.garmevia.R

/**
 * Asks for the camera, then scans; the first QR code read returns as the "qr_result" extra with RESULT_OK.
 */
class QRScannerActivity : FragmentActivity(), SurfaceHolder.Callback {

    /**
     * Created in onCreate, it opens the camera only in start, so it can exist before permission is
     * granted.
     */
    internal var scanner: QrScanner? = null
    internal val flashIcon: ImageView by lazy { findViewById<ImageView>(R.id.flash_icon) }
    internal val flashText: TextView by lazy { findViewById<TextView>(R.id.flash_text) }
    private val permissionRequester: PermissionRequester by lazy { PermissionRequester(this) }

    /** The preview's surface while it exists; the camera can show frames only on it. */
    private var surface: SurfaceHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is fixed to match the scanner's 90-degree display rotation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.garmevia_activity_qr_scanner)
        scanner = QrScanner { text ->
            setResult(Activity.RESULT_OK, Intent().putExtra("qr_result", text))
            finish()
        }
        val captured = CapturedActivity(this)
        val close = FinishActivityAction(captured)
        // The activity is the surface callback, so surface tracks whether the preview can be drawn
        // on.
        findViewById<SurfaceView>(R.id.preview).holder.addCallback(this)
        findViewById<View>(R.id.close).setOnClickListener { close() }
        findViewById<View>(R.id.flash).setOnClickListener(FlashToggleListener(this))

        // The requester's outcomes are set before any request goes out, so an answer finds them in
        // place.
        permissionRequester.onCameraAccess = { scan() }
        // A plain refusal runs the same close action as the close button.
        permissionRequester.onCameraDenied = close
        permissionRequester.onCameraForeverDenied = {
            SettingsParser.showDialog(
                this,
                getString(R.string.garmevia_qr_camera_denied),
                getString(R.string.garmevia_qr_open_settings),
                OpenSettingsAction(captured),
                close
            )
        }
        // When permission is already held, nothing is asked, and scanning starts from
        // surfaceCreated alone.
        if (!hasCamera()) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), permissionRequester.cameraRequestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The answer is passed on after the framework's own handling, so the requester can run the
        // outcome for its camera request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    /** Starts the camera once both the surface and the permission are there (also on return from the settings). */
    private fun scan() {
        // With no surface yet, nothing happens; surfaceCreated calls scan again once the surface
        // exists.
        val holder = surface ?: return
        // Permission is checked again because scan also runs from surfaceCreated, which can come
        // before the user answers.
        if (hasCamera()) scanner?.start(holder)
    }

    private fun hasCamera() =
        ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    override fun surfaceCreated(holder: SurfaceHolder) {
        surface = holder
        scan()
    }

    /**
     * Size changes need nothing, since the preview keeps its fixed portrait rotation.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    /** The surface goes when the screen leaves; the camera is freed for other apps. */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The surface is cleared first, so a late permission answer does not start the camera on a
        // surface that is gone.
        surface = null
        scanner?.stop()
    }
}
