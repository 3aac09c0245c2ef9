package com.garmevia.ui.main

import androidx.lifecycle.ViewModelProvider
import app.main.actions.MiniAppViewModel
import app.main.actions.MiniAppViewModelFactory

/**
 * Creates the screen's view model for the app id that MiniApp.open puts in the intent.
 */
internal class MiniAppViewModelInitializer(private val activity: GarmeviaActivity) : () -> MiniAppViewModel {
    override fun invoke(): MiniAppViewModel = ViewModelProvider(
        activity,
        MiniAppViewModelFactory(activity.application, activity.intent.getStringExtra("garmevia_app_id"))
    ).get(MiniAppViewModel::class.java)
}
