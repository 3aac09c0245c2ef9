package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity

/**
 * The action run when location access is refused for good; the follow-up actions reach the screen
 * through it.
 */
abstract class ActivityCaptureHolder(val activity: GarmeviaActivity) : () -> Unit
