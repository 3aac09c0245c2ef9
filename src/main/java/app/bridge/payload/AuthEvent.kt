package app.bridge.payload

/**
 * The page asks the user to share their data; fields lists what it needs, null when not given.
 */
class AuthEvent(
    val requestId: String,
    val message: String,
    val fields: List<String>? = null
)
