package app.main.actions

/**
 * What the screen shows while the mini app's settings load, or after.
 */
enum class ViewState {
    LOADING_MINIAPP_SETTINGS,
    INTERNET_ERROR,
    DEFAULT_ERROR,
    NOT_AVAILABLE_ERROR,
    SUCCESS
}
