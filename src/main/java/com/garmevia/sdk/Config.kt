package com.garmevia.sdk

/**
 * The host app's settings: its client id, sent to mini apps with the init data, and the address of
 * the server that gives each mini app's settings.
 */
class Config private constructor(
    val clientId: Long,
    val settingsUrl: String
) {
    class Builder {
        private var clientId = 0L
        private var settingsUrl = ""

        fun setClientId(clientId: Long) = apply { this.clientId = clientId }

        fun setSettingsUrl(settingsUrl: String) = apply { this.settingsUrl = settingsUrl }

        fun build() = Config(clientId, settingsUrl)
    }
}
