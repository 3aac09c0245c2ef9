/*
 * Describes navigation bar settings in which every field is nullable and defaults to null, so any
 * subset may be supplied.
 */
package app.bridge.payload

data class NavigationBar(
    val title: String? = null,
    val backButton: Boolean? = null,
    val background: String? = null,
    val frontColor: String? = null,
    val show: Boolean? = null,
    val isBackgroundTransparent: Boolean? = null,
    val frontColorWhenTransparent: String? = null,
    val changeBackgroundOnScroll: Boolean? = null
)
