/*
 * Read-only settings holder; SettingsStore saves its json string and rebuilds settings by
 * reparsing it.
 */
package app.settings.model

class MiniappSettings(
    val status: MiniappStatus,
    val statusBarHeight: Int,
    val orientation: Int,
    val statusBarBackground: String,
    val colors: ColorScheme,
    val miniapp: AppSettingsInfo,
    val hostapp: HostappInfo,
    val json: String,
)
