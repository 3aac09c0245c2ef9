/*
 * Stores, per app id, the last parsed settings and the app's own token; both reads may return
 * null.
 */
package app.settings.storage

import app.settings.model.MiniappSettings

interface SettingsCache {
    fun saveMiniappSettings(appId: String, miniappSettings: MiniappSettings)
    fun loadMiniappSettings(appId: String): MiniappSettings?
    fun saveSelfToken(appId: String, token: String)
    fun getSelfToken(appId: String): String?
    fun removeSelfToken(appId: String)
}
