package com.garmevia.ui.qrscanner

import android.hardware.Camera
import android.view.SurfaceHolder
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Decodes the back camera's preview frames (NV21, Y plane first) until one holds a QR code, and drives the torch.
 */
internal class QrScanner(private val onResult: (String) -> Unit) : Camera.PreviewCallback {

    internal var camera: Camera? = null
    var flash = false
        private set
    private val reader = QRCodeReader()

    /** Opens the camera and shows its preview, upright on the portrait screen, on [holder]'s surface. */
    fun start(holder: SurfaceHolder) {
        val camera = Camera.open()
        camera.setDisplayOrientation(90)
        camera.setPreviewDisplay(holder)
        camera.setPreviewCallback(this)
        camera.startPreview()
        this.camera = camera
    }

    /** Releases the camera, which also turns the torch off. */
    fun stop() {
        camera?.setPreviewCallback(null)
        camera?.release()
        camera = null
        flash = false
    }

    /** Switches the torch on or off; without an open camera there is none to switch. */
    fun toggleFlash() {
        val camera = camera ?: return
        flash = !flash
        camera.parameters = camera.parameters.apply {
            flashMode = if (flash) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        }
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            return
        }
        stop()
        onResult(text)
    }
}
