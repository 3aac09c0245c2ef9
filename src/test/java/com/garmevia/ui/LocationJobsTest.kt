/*
 * Robolectric tests for the mini app's location, confirm-box, map and compass requests. Each test
 * drives the page interface of an opened mini app and lets the main looper run. It then checks the
 * script sent back to the page, the dialogs shown, or the shadow location and sensor managers.
 * device grants fine location and can seed a last known fix. geodata answers the permission sheet
 * with OK, and map plays the map screen the page started and hands its result back to the mini
 * app.
 */
package com.garmevia.ui

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.app.Instrumentation
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.view.View
import android.widget.TextView
import com.garmevia.garmevia.R
import com.garmevia.idle
import com.garmevia.lastScript
import com.garmevia.openMiniApp
import com.garmevia.page
import app.main.actions.LastLocationListener
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.main.LocationPermissionGranted
import com.garmevia.ui.map.GarmeviaMapActivity
import com.google.android.gms.tasks.Tasks
import miniapp.location.GpsLocationCheck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {
    /**
     * Each getter below is re-read on every use. gps wraps the current LocationManager in its
     * shadow, fix is a new Location each time, and dialog follows ShadowDialog. So after a new
     * sheet opens, tap and shown act on that sheet rather than an earlier one.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val gps get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    private val fix get() = Location(GPS_PROVIDER).apply { latitude = 1.5; longitude = 2.5 }
    private val dialog get() = ShadowDialog.getLatestDialog()

    /** Location access granted; the GPS knows the device is at 1.5, 2.5 when [last]. */
    private fun device(last: Boolean = true) {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Without this the shadow has no last known location, which the tests that pass last =
        // false rely on to force a live update.
        if (last) gps.simulateLocation(fix)
    }

    /**
     * Clicks a view in the newest dialog, then runs queued main-thread work so the click's effects
     * reach the page.
     */
    private fun tap(id: Int) = dialog.findViewById<View>(id).performClick().also { idle() }
    /**
     * Reads the dialog's message view itself, so it checks the text actually displayed against the
     * string resource.
     */
    private fun shown(text: Int) = assertEquals(app.getString(text), dialog.findViewById<TextView>(android.R.id.message).text)
    /**
     * Each part must occur somewhere in the last script sent to the page; a failure prints the
     * whole script.
     */
    private fun GarmeviaActivity.answered(vararg parts: String) = parts.forEach { assertTrue(lastScript, it in lastScript) }
    /**
     * Request id 3 asks for location, and OK on the permission sheet lets the request go on;
     * callers rely on that sheet being the newest dialog at this point.
     */
    private fun GarmeviaActivity.geodata() = page.getGeodata("3").also { idle(); tap(R.id.ok) }

    /** Opens the map screen the page asked for; [done] runs there, and its result goes back. */
    private fun GarmeviaActivity.map(done: (GarmeviaMapActivity) -> Unit = {}): GarmeviaMapActivity {
        // The intent the mini app started for a result; this fails if the page started nothing.
        val started = shadowOf(this).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(GarmeviaMapActivity::class.java, started.intent).setup()
        val map = screen.get()
        idle()
        // done runs before the result is read because it is what sets the map screen's result code
        // and intent, for example through the select button.
        done(map)
        // Feeding the result back is what makes the mini app answer the page.
        shadowOf(this).receiveResult(started.intent, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        // Pauses, stops and destroys the screen, as leaving it would.
        screen.pause().stop().destroy()
        return map
    }

    /**
     * A map screen opened directly with an empty intent, not from a page request.
     */
    private fun mapScreen() = Robolectric.buildActivity(GarmeviaMapActivity::class.java, Intent()).setup().get()

    @Test
    fun confirmBoxAllowIsRememberedThenAnsweredAtOnce() {
        val a = openMiniApp()
        a.page.showConfirmBox("""{"request_id":"5","message":"m","fields":["name"]}""")
        idle()
        // OK answers request 5 and also remembers the choice, so request 7 below is answered with
        // no sheet shown.
        tap(R.id.ok)
        a.answered("GarmeViaWebAppShowConfirmBox", "request_id: 5}")
        assertFalse(dialog.isShowing)
        a.page.showConfirmBox("""{"request_id":"7","message":"m"}""")
        idle()
        a.answered("request_id: 7")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmBoxDenyIsClientError() {
        val a = openMiniApp()
        a.page.showConfirmBox("""{"request_id":"5","message":"m"}""")
        idle()
        // The dismiss view refuses, and the page gets client_error for the same request id.
        tap(R.id.dismiss_view)
        a.answered("GarmeViaWebAppShowConfirmBox", "request_id: 5", "client_error")
    }

    @Test
    fun geodataAfterPermissionSheet() {
        device()
        // A last known fix exists, so the answer follows OK at once, with the seeded 1.5 and 2.5
        // sent as quoted strings.
        openMiniApp().apply { geodata() }.answered("GarmeViaWebAppGetGeodata", "available: true", "lat: \"1.5\"", "long: \"2.5\"")
    }

    @Test
    fun geodataSheetRefusedIsUnavailable() {
        val a = openMiniApp()
        a.page.getGeodata("3")
        idle()
        tap(R.id.dismiss_view)
        a.answered("GarmeViaWebAppGetGeodata", "available: false")
    }

    @Test
    fun geodataWithoutLastLocationTakesOneUpdate() {
        device(last = false)
        val a = openMiniApp().apply { geodata() }
        // The live update supplies the fix that the missing last location could not.
        gps.simulateLocation(fix)
        idle()
        a.answered("lat: \"1.5\"", "long: \"2.5\"")
        // One fix is enough: the live request is gone once the page is answered.
        assertTrue(gps.getLocationRequests(GPS_PROVIDER).isEmpty())
        // A failed last-location task takes a fresh update too
        LastLocationListener(LocationPermissionGranted(a)).onComplete(Tasks.forException(SecurityException()))
        // Latitude 3.0 tells this answer apart from the earlier 1.5.
        gps.simulateLocation(Location(GPS_PROVIDER).apply { latitude = 3.0 })
        idle()
        a.answered("lat: \"3.0\"")
    }

    @Test
    fun leavingBeforeAFixEndsTheUpdates() {
        device(last = false)
        val a = openMiniApp().apply { geodata() }
        val map = Robolectric.buildActivity(GarmeviaMapActivity::class.java, Intent()).setup()
        // Two live requests: one from the geodata call, whose fix never came, and one from the map
        // screen.
        assertEquals(2, gps.getLocationRequests(GPS_PROVIDER).size)
        // Destroying both the mini app and the map screen must leave no request behind.
        Instrumentation().callActivityOnDestroy(a)
        map.pause().stop().destroy()
        assertTrue(gps.getLocationRequests(GPS_PROVIDER).isEmpty())
    }

    @Test
    fun geodataWithGpsOffOffersLocationSettings() {
        device()
        // Permission is granted but the provider is off, so a settings dialog appears instead of a
        // fix.
        gps.setProviderEnabled(GPS_PROVIDER, false)
        val a = openMiniApp().apply { geodata() }
        shown(R.string.garmevia_system_location_disabled_text)
        // Cancelling that dialog answers the page as unavailable.
        dialog.cancel()
        idle()
        a.answered("available: false")
    }

    @Test
    fun geodataRefusedForGoodOffersAppSettings() {
        val a = openMiniApp().apply { geodata() }
        // -1 is PackageManager.PERMISSION_DENIED; this denial must bring up the dialog that points
        // to the app settings.
        a.onRequestPermissionsResult(1001, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(-1))
        shown(R.string.garmevia_location_permission_denied_text)
    }

    @Test
    fun chooseLocationReturnsMapCentre() {
        device()
        val a = openMiniApp()
        a.page.chooseLocation("4")
        idle()
        // Select returns the map centre, which this test expects to be the seeded fix.
        a.map { it.findViewById<View>(R.id.select_button).performClick() }
        a.answered("GarmeViaWebAppChooseLocation", "request_id: 4", "latitude: 1.5, longitude: 2.5")
    }

    @Test
    fun openLocationShowsThePoint() {
        val a = openMiniApp()
        a.page.openLocation("""{"request_id":"6","latitude":1.5,"longitude":2.5}""")
        idle()
        // No action is taken on the map: its camera alone must already sit on the requested point.
        val target = a.map().googleMap!!.cameraPosition.target
        assertEquals(listOf(1.5, 2.5), listOf(target.latitude, target.longitude))
        a.answered("GarmeViaWebAppOpenLocation", "request_id: 6", "result: true")
    }

    @Test
    fun mapRefusedForGoodOffersAppSettings() {
        mapScreen().onRequestPermissionsResult(1001, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(-1))
        shown(R.string.garmevia_location_permission_denied_text)
    }

    @Test
    fun mapWithGpsOffOffersLocationSettings() {
        device()
        gps.setProviderEnabled(GPS_PROVIDER, false)
        mapScreen()
        shown(R.string.garmevia_system_location_disabled_text)
    }

    @Test
    fun mapTakesAFreshUpdateWhenTheLastLocationTaskFails() {
        device()
        val map = mapScreen()
        // A failed last-location task on the map's own listener type must fall back to a live
        // update, which then moves the camera to latitude 3.0.
        miniapp.location.LastLocationListener(GpsLocationCheck(map, false, true)).onComplete(Tasks.forException(SecurityException()))
        gps.simulateLocation(Location(GPS_PROVIDER).apply { latitude = 3.0 })
        idle()
        assertEquals(3.0, map.googleMap!!.cameraPosition.target.latitude, 0.0)
    }

    @Test
    fun compassReportsDirectionFromReadings() {
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val (acc, mag) = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD).map { SensorBuilder.newBuilder().setType(it).build() }
        sensors.addSensor(acc)
        sensors.addSensor(mag)
        val a = openMiniApp()
        a.page.startCompass("8")
        idle()
        a.answered("GarmeViaWebAppStartCompass", "result: true")
        // Gravity lies wholly on z, so the device is flat and only the field's x and y parts set
        // the heading: here x = -20 and y = 0, and the page expects direction 90.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, floatArrayOf(0f, 0f, 9.8f)).build())
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, floatArrayOf(-20f, 0f, -40f)).build())
        a.answered("GarmeViaWebAppOnCompassChange", "direction: 90}")
        a.page.stopCompass("8")
        idle()
        a.answered("GarmeViaWebAppStopCompass", "result: true")
        // Stopping the compass must unregister every sensor listener it added.
        assertTrue(sensors.listeners.isEmpty())
    }
}
