package app.permission

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.roundToInt

/**
 * Turns accelerometer and magnetometer readings (or the orientation sensor's, on devices without
 * that pair) into the compass direction in whole degrees, 0 = north, 90 = east.
 */
class CompassSensor(context: Context) : SensorEventListener {
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    val magnetometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    @Suppress("DEPRECATION")
    val orientationSensor: Sensor? = if (accelerometer == null || magnetometer == null) {
        sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)
    } else {
        null
    }

    /** Called with the new direction each time it changes by a whole degree. */
    var onDirectionChanged: ((Int) -> Unit)? = null

    /** 1 while the compass is started, 0 once stopped: readings still queued after the stop are dropped. */
    var activeFactor = 0f

    private val gravity = FloatArray(3)
    private val geomagnetic = FloatArray(3)
    private var direction = -1

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        if (activeFactor == 0f) return
        val degrees = when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> azimuth(event.values.copyInto(gravity, 0, 0, 3), geomagnetic)
            Sensor.TYPE_MAGNETIC_FIELD -> azimuth(gravity, event.values.copyInto(geomagnetic, 0, 0, 3))
            else -> event.values[0]
        } ?: return
        val whole = (degrees.roundToInt() + 360) % 360
        if (whole != direction) {
            direction = whole
            onDirectionChanged?.invoke(whole)
        }
    }

    /** Null until both readings have come (the rotation cannot be found without them). */
    private fun azimuth(gravity: FloatArray, geomagnetic: FloatArray): Float? {
        val rotation = FloatArray(9)
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return null
        val orientation = SensorManager.getOrientation(rotation, FloatArray(3))
        return Math.toDegrees(orientation[0].toDouble()).toFloat()
    }

    companion object {
        fun isSupported(sensor: CompassSensor) =
            sensor.orientationSensor != null || (sensor.accelerometer != null && sensor.magnetometer != null)
    }
}
