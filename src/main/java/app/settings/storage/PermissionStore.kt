/*
 * Persists per-app yes/no flags for user info, location and camera access in a private
 * SharedPreferences file. Each key is the app id followed by a fixed suffix, and each getter
 * returns false for an app id with no stored value.
 */
package app.settings.storage

import android.content.Context

internal class PermissionStore(context: Context) : PermissionChecker {

    private val preferences = context.getSharedPreferences(
        "GarmeviaSDK_Permissions",
        Context.MODE_PRIVATE
    )
    /**
     * One editor serves every setter, and commit() writes each change synchronously before the
     * setter returns.
     */
    private val editor = preferences.edit()

    override fun hasUserInfoPermission(appId: String): Boolean =
        preferences.getBoolean(appId + "_has_user_info_permission", false)

    override fun setUserInfoPermission(appId: String, isHas: Boolean) {
        editor.putBoolean(appId + "_has_user_info_permission", isHas).commit()
    }

    override fun hasLocationPermission(appId: String): Boolean =
        preferences.getBoolean(appId + "_has_location_permission", false)

    override fun setLocationPermission(appId: String, isHas: Boolean) {
        editor.putBoolean(appId + "_has_location_permission", isHas).commit()
    }

    override fun hasCameraPermission(appId: String): Boolean =
        preferences.getBoolean(appId + "_has_camera_permission", false)

    override fun setCameraPermission(appId: String, isHas: Boolean) {
        editor.putBoolean(appId + "_has_camera_permission", isHas).commit()
    }
}
