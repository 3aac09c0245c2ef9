package app.bridge.payload

/**
 * State of the "more" and "close" buttons; null means the value was not supplied.
 */
data class ActionButtonsState(
    val visible: Boolean? = null,
    val color: String? = null,
    val background: String? = null
)
