/*
 * Holds one application identifier, set once through the constructor.
 */
package app.bridge.payload

class AppInfo(
    val appId: String
)
