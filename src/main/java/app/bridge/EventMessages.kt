/*
 * Builds JavaScript source strings that, when run in the page, dispatch a non-bubbling
 * GarmeViaWebAppEvent on window whose detail.type names the reply and detail.data carries its
 * payload. Payloads are object literals with unquoted keys rather than JSON, so they must be run
 * as script.
 */
package app.bridge

import android.location.Location
import app.settings.model.MiniappSettings
import org.json.JSONObject

/**
 * Builders for JavaScript event-callback strings dispatched into the web page.
 */
internal object EventMessages {

    fun buildMiniappSettingsEvent(settings: MiniappSettings): String = wrapEvent(
        "GarmeViaWebAppGetMiniappSettings",
        """{
                        colors: {
                            primary_color: ${quote(settings.colors.primary)},
                            secondary_color: ${quote(settings.colors.secondary)},
                            tertiary_color: ${quote(settings.colors.tertiary)}
                        },
                        hostapp: {
                            name: ${quote(settings.hostapp.name)},
                            logo: ${quote(settings.hostapp.logo)}
                        }
                    }""".trimIndent()
    )

    fun buildGeodataEvent(requestId: String, location: Location?): String {
        // With a location, lat and long are sent as quoted Double strings such as "55.75"; without
        // one, only request_id and available: false are sent.
        val data = if (location != null) {
            """{    
                    request_id: ${requestIdLiteral(requestId)},
                    available: true,
                    lat: "${location.latitude}",
                    long: "${location.longitude}"}"""
        } else {
            """{ request_id: ${requestIdLiteral(requestId)}, available: false}"""
        }
        return wrapEvent("GarmeViaWebAppGetGeodata", data)
    }

    fun buildStorageSetEvent(requestId: String): String = wrapEvent(
        "GarmeViaWebAppStorageSet",
        """{request_id: ${requestIdLiteral(requestId)}, result: true}"""
    )

    fun buildSystemInfoEvent(requestId: String, systemInfo: Map<String, Any?>): String {
        // For the map {"os":"android"} and requestId "42", the braces are stripped to give
        // {request_id: 42, "os":"android"}; an empty map leaves a trailing comma, which object
        // literals allow.
        val json = JSONObject(systemInfo).toString()
        // Merge request_id into same object
        val merged = """{request_id: ${requestIdLiteral(requestId)}, ${json.removePrefix("{").removeSuffix("}")}}"""
        return wrapEvent("GarmeViaWebAppGetSystemInfo", merged)
    }

    /**
     * toString() runs first, so a null value is emitted as the quoted string "null".
     */
    private fun quote(value: Any?): String = JSONObject.quote(value.toString())

    /**
     * Numeric ids stay bare: "42" and "1.5" are emitted as numbers, while "a1" becomes the quoted
     * "a1".
     */
    private fun requestIdLiteral(requestId: String): String =
        if (requestId.toBigDecimalOrNull() != null) requestId else JSONObject.quote(requestId)

    /**
     * type goes between single quotes and data is inserted as raw script; trimIndent then drops
     * the blank first and last lines and the indentation shared by all lines.
     */
    fun wrapEvent(type: String, data: String): String {
        return (" \n                window.dispatchEvent(new window.CustomEvent('GarmeViaWebAppEvent', {\n" +
                "                    bubbles: false,\n" +
                "                    cancelable: false,\n" +
                "                    detail: {\n" +
                "                        type: '$type',\n" +
                "                        data: $data\n" +
                "                    }\n" +
                "                }))\n" +
                "                ").trimIndent()
    }
}
