package com.garmevia.ui.main

import android.view.View
import app.dialog.AuthDialog

/**
 * The confirm box's deny button: cancels it, so its cancel listener answers the page with client_error.
 */
internal class AuthDeclineListener(private val dialog: AuthDialog) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.cancel()
    }
}
