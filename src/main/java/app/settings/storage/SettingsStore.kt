/*
 * Caches each app's settings and self token in a private SharedPreferences file under keys built
 * from the app id. Only the settings' json string is stored, and each load reparses it with
 * SettingsParser, returning a new object or null when nothing was saved.
 */
package app.settings.storage

import android.content.Context
import app.settings.model.MiniappSettings
import app.settings.model.SettingsParser

internal class SettingsStore(context: Context) : SettingsCache {

    private val preferences = context.getSharedPreferences(
        "GarmeviaSDK_Main",
        Context.MODE_PRIVATE
    )
    /**
     * Shared editor: each commit() writes synchronously before the method returns.
     */
    private val editor = preferences.edit()

    override fun saveMiniappSettings(appId: String, miniappSettings: MiniappSettings) {
        editor.putString(
            appId + "_miniapp_settings",
            miniappSettings.json
        ).commit()
    }

    override fun loadMiniappSettings(appId: String): MiniappSettings? {
        val json = preferences.getString(
            appId + "_miniapp_settings",
            null
        )
        return json?.let { SettingsParser.parse(it) }
    }

    override fun saveSelfToken(appId: String, token: String) {
        editor.putString(appId + "_self_token", token).commit()
    }

    override fun getSelfToken(appId: String): String? =
        preferences.getString(appId + "_self_token", null)

    /**
     * Removing a token that was never saved leaves getSelfToken returning null, as before.
     */
    override fun removeSelfToken(appId: String) {
        editor.remove(appId + "_self_token").commit()
    }
}
