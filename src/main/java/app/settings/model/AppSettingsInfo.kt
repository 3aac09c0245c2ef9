package app.settings.model

/**
 * The mini app itself: url is the page the screen loads.
 */
class AppSettingsInfo(
    val appId: String,
    val name: String,
    val logoUrl: String,
    val url: String
)
