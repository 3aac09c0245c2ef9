/*
 * The host app's name and logo from the settings; a missing logo is empty.
 */
package app.settings.model

class HostappInfo(
    val name: String,
    val logo: String
)
