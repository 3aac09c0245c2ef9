package app.dialog

import android.content.DialogInterface

/**
 * The stop prompt's button: stops waiting by dismissing the loading dialog (and the prompt with it).
 */
internal class StopLoadingClickListener(private val loadingDialog: LoadingDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        loadingDialog.dismiss()
    }
}
