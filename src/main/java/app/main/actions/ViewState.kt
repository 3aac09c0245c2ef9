package app.main.actions

/**
 * The order matters: GarmeviaActivity picks what to show by ordinal.
 */
enum class ViewState {
    LOADING_MINIAPP_SETTINGS,
    INTERNET_ERROR,
    DEFAULT_ERROR,
    NOT_AVAILABLE_ERROR,
    SUCCESS
}
