/*
 * Adapts a Kotlin function to View.OnClickListener, passing each clicked view to it.
 */
package app.dialog

import android.view.View

internal class CallbackClickListener(
    val callback: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View) {
        callback.invoke(v)
    }

}
