/*
 * Yes/no flags for user-info, location and camera access, each read and set per mini app id.
 */
package app.settings.storage

interface PermissionChecker {
    fun hasUserInfoPermission(appId: String): Boolean
    fun setUserInfoPermission(appId: String, isHas: Boolean)
    fun hasLocationPermission(appId: String): Boolean
    fun setLocationPermission(appId: String, isHas: Boolean)
    fun hasCameraPermission(appId: String): Boolean
    fun setCameraPermission(appId: String, isHas: Boolean)
}
