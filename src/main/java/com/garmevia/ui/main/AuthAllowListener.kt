package com.garmevia.ui.main

import android.view.View
import app.bridge.EventMessages
import app.bridge.payload.AuthEvent
import app.dialog.AuthDialog

/**
 * The confirm box's allow button: remembers the app may read the user's info, answers the page, closes.
 */
internal class AuthAllowListener(
    private val dialog: AuthDialog,
    private val activity: GarmeviaActivity,
    private val event: AuthEvent
) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.permissionStore.setUserInfoPermission(activity.viewModel.appId, true)
        activity.evaluateScript(EventMessages.wrapEvent("GarmeViaWebAppShowConfirmBox", "{request_id: ${event.requestId}}"))
        dialog.dismiss()
    }
}
