package app.bridge.payload

/**
 * An alert with its buttons; the tapped button's id goes back with the request id.
 */
class AlertEvent(
    val requestId: String,
    val title: String? = null,
    val message: String? = null,
    val buttons: List<Button> = emptyList()
) {

    /**
     * style "destructive" colours the button as such; any other style is the default one.
     */
    class Button(
        val id: Int,
        val text: String,
        val style: String? = null
    )
}
