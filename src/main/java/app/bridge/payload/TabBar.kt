/*
 * Describes a tab bar: its visibility, the selected tab, the list of tabs, per-tab badges and
 * styling options, each defaulting to null when omitted.
 */
package app.bridge.payload

class TabBar(
    val visible: Boolean? = null,
    val selectedTab: Int? = null,
    val tabs: Array<Tab>? = null,
    val badges: Array<Badge>? = null,
    val options: Options? = null
) {

    data class Tab(
        val tabId: Int,
        val tabName: String,
        val tabIcon: String
    )

    /**
     * A badge points at its tab through tabId, and only its displayed value may be null.
     */
    data class Badge(
        val tabId: Int,
        val background: String,
        val color: String,
        val value: String?
    )

    data class Options(
        val background: String? = null,
        val color: String? = null,
        val selectedColor: String? = null,
        val hasBorder: Boolean? = null,
        val borderColor: String? = null
    )

}
