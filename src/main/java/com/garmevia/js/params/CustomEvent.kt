package com.garmevia.js.params

/**
 * An event between the host app and the mini app; payload is the text of a JSON object.
 */
data class CustomEvent(
    val type: String,
    val payload: String = "{}",
    val requestId: String? = null,
    val errorType: String? = null
)
