/*
 * Click handler that toggles the scanner's flash, then sets the icon and label to match the flash
 * state.
 */
package app.scanner.actions

import android.view.View
import com.garmevia.garmevia.R
import com.garmevia.ui.qrscanner.QRScannerActivity

class FlashToggleListener(
    private val activity: QRScannerActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {

        activity.scanner?.toggleFlash()
        // The UI follows the state the scanner reports after the toggle, not the state before it.
        if (activity.scanner!!.flash) {
            activity.flashIcon.setImageResource(R.drawable.garmevia_flash_on)
            activity.flashText.setText(R.string.garmevia_flash_on)
        } else {
            activity.flashIcon.setImageResource(R.drawable.garmevia_flash_off)
            activity.flashText.setText(R.string.garmevia_flash_off)
        }

    }
}
