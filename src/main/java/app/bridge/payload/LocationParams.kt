/*
 * A serializable location reading tied to a request id, where accuracy may be null.
 */
package app.bridge.payload

import java.io.Serializable

class LocationParams(
    val requestId: String,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double?,
) : Serializable {

}
