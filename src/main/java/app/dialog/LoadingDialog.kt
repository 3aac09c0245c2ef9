/*
 * Shows a non-cancelable loading dialog with a transparent background. Each show starts a
 * 30-second countdown; when it ends, a second non-cancelable prompt appears whose OK button goes
 * to a StopLoadingClickListener holding this dialog. dismiss stops the countdown and closes that
 * prompt along with the dialog.
 */
package app.dialog

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.garmevia.garmevia.R

class LoadingDialog(
    context: Context,
) : AlertDialog(context) {
    private var timer: CountDownTimer? = null
    /**
     * Built on first timeout and reused for later shows.
     */
    private val stopDialog by lazy {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage(R.string.garmevia_stop_loading_dialog_msg)
            .setPositiveButton(android.R.string.ok, StopLoadingClickListener(this))
            .create()
    }

    init {
        val dialogView = LayoutInflater.from(context)?.inflate(R.layout.garmevia_loading_dialog, null)!!
        setCancelable(false)
        setView(dialogView)
        window?.decorView?.setBackgroundResource(android.R.color.transparent)
    }

    override fun show() {
        super.show()
        // Cancels any earlier countdown so that repeated show calls leave only one running.
        timer?.cancel()
        // Offers to stop loading once it has taken 30 seconds
        timer = object : CountDownTimer(30_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                stopDialog.show()
            }
        }
        timer?.start()
    }

    override fun dismiss() {
        timer?.cancel()
        stopDialog.dismiss()
        super.dismiss()
    }
}
