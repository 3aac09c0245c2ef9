package app.settings.model

/**
 * The mini app's status on the settings server; only VERIFIED mini apps are opened.
 */
enum class MiniappStatus { VERIFIED, MODERATION, BLOCKED }
