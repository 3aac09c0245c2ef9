/*
 * Robolectric tests of the mini app's page interface calls, each run against a freshly opened
 * GarmeviaActivity. ask makes a call, runs the main looper so the request is handled, and returns
 * the last script sent to the page. assertHas then searches that script for each expected
 * fragment. The tests cover config, init data and the token, opening another mini app, haptics,
 * key-value storage, clipboard, system info, motion sensors, background colour and closing.
 */
package com.garmevia.ui

import android.content.ClipboardManager
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Vibrator
import com.garmevia.garmevia.R
import com.garmevia.idle
import com.garmevia.lastScript
import com.garmevia.openMiniApp
import com.garmevia.page
import com.garmevia.sdk.Garmevia
import com.garmevia.ui.main.GarmeviaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class PageBridgeTest {
    /**
     * JUnit builds a new test instance per test, so this initializer opens a new mini app for
     * every test.
     */
    private val activity: GarmeviaActivity = openMiniApp()

    /** Calls the page interface, lets the main thread run the request and gives the script the page got. */
    private fun ask(call: () -> Unit): String {
        call()
        idle()
        return activity.lastScript
    }

    /**
     * Plain substring checks; the order of the parts is not checked.
     */
    private fun assertHas(script: String, vararg parts: String) = parts.forEach { assertTrue("$it in $script", script.contains(it)) }

    @Test
    fun `config gives the colours and the host app`() {
        // The demo setup is expected to supply this primary colour and host name.
        assertHas(ask { activity.page.onGetConfig() }, "GarmeViaWebAppGetMiniappSettings", "primary_color: \"#3F51B5\"", "name: \"Demo host\"")
    }

    @Test
    fun `init data carries the saved token until it is cleared`() {
        // The quote inside the token must come back escaped as \" within the script's string
        // literal.
        activity.page.saveToken("to\"k")
        assertHas(ask { activity.page.getInitData("4") }, "GarmeViaWebAppGetInitData", "app_id: \"demo\"", "token: \"to\\\"k\"", "client_id: 42", "payload: \"{\\\"user\\\":1}\"", "request_id: 4")
        assertHas(ask { activity.page.clearToken("5") }, "GarmeViaWebAppClearToken", "request_id: 5")
        // After clearing, the token field is still sent, but empty.
        assertHas(ask { activity.page.getInitData("6") }, "token: \"\"")
    }

    @Test
    fun `openMiniApp opens the other mini app with this one's payload and listener`() {
        // The listener is read back from the mini app rather than kept as the lambda, so the
        // comparison uses whatever object the mini app stores.
        Garmevia.getMiniApp("demo")!!.setCustomEventListener { _, _, _ -> }
        val listener = Garmevia.getMiniApp("demo")!!.customEventListener
        activity.page.openMiniApp("{\"appId\":\"other\"}")
        idle()
        assertEquals("other", shadowOf(activity).nextStartedActivity.getStringExtra("garmevia_app_id"))
        // The opened app gets this one's payload, {"user":1}, and its listener.
        assertEquals("{\"user\":1}", Garmevia.getMiniApp("other")!!.payload)
        assertEquals(listener, Garmevia.getMiniApp("other")!!.customEventListener)
    }

    @Test
    fun `haptic feedback vibrates by style`() {
        activity.page.performHapticFeedback("{\"style\":\"heavy\"}")
        idle()
        // Style heavy is expected to give a 50 ms vibration.
        assertEquals(50L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun `storage keeps each JSON value and answers every request`() {
        val values = listOf("{\"a\":[1,2]}", "null")
        // Values are parsed as JSON, so the object and the literal null keep their types when read
        // back; numeric request ids such as 0 appear unquoted.
        values.forEachIndexed { i, v -> assertHas(ask { activity.page.storageSet("$i", "k$i", v) }, "GarmeViaWebAppStorageSet", "request_id: $i,") }
        // A non-numeric id is quoted, and text that is not JSON is stored as a string.
        assertHas(ask { activity.page.storageSet("abc", "plain", "word") }, "request_id: \"abc\"")
        // A missing key, none, is listed with no value field at all.
        assertHas(
            ask { activity.page.storageGet("7", "[\"k0\",\"k1\",\"plain\",\"none\"]") },
            "{request_id: 7, keys: [{\"key\":\"k0\",\"value\":{\"a\":[1,2]}},{\"key\":\"k1\",\"value\":null}," +
                "{\"key\":\"plain\",\"value\":\"word\"},{\"key\":\"none\"}]}"
        )
        // Keys come back in insertion order: k0, k1, plain. Asking with 1 and 1 returns the second
        // key.
        assertHas(ask { activity.page.storageGetKeys("8", 1, 1) }, "GarmeViaWebAppStorageGetKeys", "{request_id: 8, keys: [\"k1\"]}")
        ask { activity.page.storageRemove("9", "k1") }
        // With k1 removed, the second key is now plain.
        assertHas(ask { activity.page.storageGetKeys("10", 1, 1) }, "keys: [\"plain\"]")
        ask { activity.page.storageClear("11") }
        // After clearing, even a wide 10, 0 request finds nothing.
        assertHas(ask { activity.page.storageGetKeys("12", 10, 0) }, "keys: []")
    }

    @Test
    fun `clipboard text is set and read back quoted, empty when none`() {
        // An empty clipboard reads as an empty string, not as null.
        assertHas(ask { activity.page.getClipboard("1") }, "data: \"\"")
        assertHas(ask { activity.page.setClipboard("2", "say \"hi\"") }, "GarmeViaWebAppSetClipboard", "result: true")
        assertEquals("say \"hi\"", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertHas(ask { activity.page.getClipboard("3") }, "GarmeViaWebAppGetClipboard", "data: \"say \\\"hi\\\"\"")
    }

    @Test
    fun `system info describes the device`() {
        assertHas(ask { activity.page.getSystemInfo("5") }, "GarmeViaWebAppGetSystemInfo", "request_id: 5,", "\"platform\":\"Android\"", "\"statusBarHeight\":")
    }

    @Test
    fun `accelerometer and gyroscope answer start and stop and report changes while started`() {
        // No gyroscope is registered in the shadow sensor manager, so starting it answers false.
        assertHas(ask { activity.page.startGyroscope("1", 3) }, "GarmeViaWebAppStartGyroscope", "result: false")
        val sensors = activity.getSystemService(SensorManager::class.java)
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        assertHas(ask { activity.page.startAccelerometer("2", 3) }, "GarmeViaWebAppStartAccelerometer", "request_id: 2, result: true")
        val sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // The shadow delivers the event at once, so the script is read with no idle in between.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(1f, 2f, 3f)).build())
        assertHas(activity.lastScript, "GarmeViaWebAppOnAccelerometerChange", "{x: 1.0, y: 2.0, z: 3.0}")
        assertHas(ask { activity.page.stopAccelerometer("3") }, "GarmeViaWebAppStopAccelerometer", "result: true")
        // Stopping removes the only registered listener.
        assertTrue(shadowOf(sensors).listeners.isEmpty())
        // Stopping a sensor that never started still gets an answer.
        assertHas(ask { activity.page.stopGyroscope("4") }, "GarmeViaWebAppStopGyroscope")
    }

    @Test
    fun `background colour and close`() {
        activity.page.setBackgroundColor("#FF0000")
        idle()
        // #FF0000 parses to opaque red, ARGB 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), (activity.findViewById<android.view.View>(R.id.root).background as ColorDrawable).color)
        activity.page.close()
        idle()
        assertTrue(activity.isFinishing)
    }
}
