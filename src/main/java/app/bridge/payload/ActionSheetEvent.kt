package app.bridge.payload

/**
 * A list of items to pick from; the tapped item's id goes back to the page.
 */
class ActionSheetEvent(
    val title: String? = null,
    val items: List<Item> = emptyList()
) {

    class Item(
        val id: Int,
        val text: String
    )
}
