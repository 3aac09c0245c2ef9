/*
 * Robolectric tests drive the mini app's screens: the gallery started by the page's showImages
 * call, the about and settings screens reached through the menu, and pinch zoom in the photo view.
 * The gallery tests share one local image server, and the healed flag decides whether it fails
 * "bad" paths. The gallery and menu helpers return the Intent the main screen started, and each
 * test builds that activity from it, so the new screen gets exactly those extras. A gallery result
 * goes back through receiveResult, and the test then checks the script the page last ran.
 */
package com.garmevia.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.dialog.PermissionDialog
import com.garmevia.garmevia.R
import com.garmevia.idle
import com.garmevia.idleUntil
import com.garmevia.imageServer
import com.garmevia.lastScript
import com.garmevia.openMiniApp
import com.garmevia.page
import com.garmevia.ui.about.MiniappAboutActivity
import com.garmevia.ui.gallery.GalleryActivity
import com.garmevia.ui.gallery.photoView.PhotoView
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.settings.MiniappSettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /** Serves a small PNG; a path holding "bad" fails until [healed]. */
    @Volatile private var healed = false
    /**
     * The predicate gets the request path, so "a.png" is served every time and "bad.png" is
     * refused while healed is false.
     */
    private val server = imageServer { healed || !it.contains("bad") }
    /**
     * The port is whatever free port the server was given, so URLs must be built after it exists.
     */
    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

    /**
     * The server is stopped after each test, so one test's server never answers another's
     * requests.
     */
    @After
    fun stop() = server.stop(0)

    /** Starts the gallery the page asked for; returns the screen's request and the gallery. */
    private fun gallery(activity: GarmeviaActivity, name: String): Pair<Intent, GalleryActivity> {
        // showImages takes a JSON array of URLs, here holding one.
        activity.page.showImages("[\"${url(name)}\"]")
        idle()
        // The gallery is started for a result, and receiveResult later needs this same request to
        // answer it.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        return started to Robolectric.buildActivity(GalleryActivity::class.java, started).setup().get()
    }

    /** Picasso batches its results for 200 ms of the paused clock: let it move while waiting. */
    private fun waitFor(done: () -> Boolean) = idleUntil { SystemClock.sleep(50); done() }

    /** Opens the screen's menu as a person would and taps [item]; returns the screen it started. */
    private fun menu(activity: GarmeviaActivity, item: Int): Intent {
        activity.findViewById<View>(R.id.more).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun galleryShowsTheImagesAndAnswersOnReturn() {
        val activity = openMiniApp()
        val (request, gallery) = gallery(activity, "a.png")
        assertEquals(GalleryActivity::class.java.name, request.component!!.className)
        assertEquals(listOf(url("a.png")), request.getStringArrayListExtra("images"))
        // A hidden progress bar means the load has finished, whether or not it worked.
        waitFor { gallery.findViewById<View>(R.id.progressbar)?.visibility == View.GONE }
        assertTrue((gallery.findViewById<View>(R.id.photo_view) as ImageView).drawable != null)
        // Finishing is what leaves the result code set for the main screen.
        gallery.finish()
        val result = shadowOf(gallery)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(activity).receiveResult(request, result.resultCode, result.resultIntent)
        // The script is passed as the failure message, so a mismatch prints what actually ran.
        assertTrue(activity.lastScript, activity.lastScript.contains("GarmeViaWebAppShowImages"))
        assertTrue(activity.lastScript.contains("result: true"))
    }

    @Test
    fun aFailedImageShowsRetryAndRetryLoadsAgain() {
        val (_, gallery) = gallery(openMiniApp(), "bad.png")
        waitFor { gallery.findViewById<View>(R.id.retry_btn)?.visibility == View.VISIBLE }
        // A failed load leaves the result canceled; the retry then turns it to OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).resultCode)
        // This is set before the click, so the retried request succeeds.
        healed = true
        gallery.findViewById<View>(R.id.retry_btn)!!.performClick()
        // Retry hides itself at once, before the new load finishes.
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.retry_btn)!!.visibility)
        waitFor { gallery.findViewById<View>(R.id.progressbar)!!.visibility == View.GONE }
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.retry_btn)!!.visibility)
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
    }

    @Test
    fun menuAboutShowsTheStoredName() {
        val intent = menu(openMiniApp(), R.id.about_miniapp)
        assertEquals(MiniappAboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(MiniappAboutActivity::class.java, intent).setup().get()
        assertEquals("Demo mini app", about.findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun aboutWithNothingStoredShowsTheAppId() {
        // Only an app id is given, with no stored name, so the about screen falls back to showing
        // the id.
        val intent = Intent().putExtra("garmevia_app_id", "unknown")
        val about = Robolectric.buildActivity(MiniappAboutActivity::class.java, intent).setup().get()
        assertEquals("unknown", about.findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun menuSettingsTurnsLocationOffSoGeodataAsksAgain() {
        val activity = openMiniApp()
        // Location is granted for "demo" first, so the settings switch starts checked.
        activity.permissionStore.setLocationPermission("demo", true)
        val intent = menu(activity, R.id.settings)
        assertEquals(MiniappSettingsActivity::class.java.name, intent.component!!.className)
        val settings = Robolectric.buildActivity(MiniappSettingsActivity::class.java, intent).setup().get()
        val location = settings.findViewById<CompoundButton>(R.id.location_switch)
        assertTrue(location.isChecked)
        assertFalse(settings.findViewById<CompoundButton>(R.id.camera_switch).isChecked)
        // Turning the switch off writes straight to the same permission store the main screen
        // reads.
        location.performClick()
        assertFalse(activity.permissionStore.hasLocationPermission("demo"))
        // With location revoked, asking for geodata must raise the permission dialog again.
        activity.page.getGeodata("1")
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
    }

    @Test
    fun pinchZoomsThePhotoAndANewImageFitsAgain() {
        val photo = PhotoView(RuntimeEnvironment.getApplication(), null)
        // The view gets a parent before layout is run.
        FrameLayout(photo.context).addView(photo)
        val image = BitmapDrawable(photo.resources, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        photo.setImageDrawable(image)
        photo.layout(0, 0, 400, 400)
        // MSCALE_X of the image matrix is the horizontal zoom that the view shows.
        fun scale() = FloatArray(9).also { photo.imageMatrix.getValues(it) }[Matrix.MSCALE_X]
        val fitted = scale()
        fun touch(action: Int, vararg xs: Float) = photo.onTouchEvent(MotionEvent.obtain(0, 10, action, xs.size,
            Array(xs.size) { MotionEvent.PointerProperties().apply { id = it } },
            Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 200f } }, 0, 0, 1f, 1f, 0, 0, 0, 0))
        touch(MotionEvent.ACTION_DOWN, 100f)
        // The pointer index 1 is shifted into the action, so this event is the second finger
        // touching down.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 300f)
        // The fingers go from 200 px apart to 280, then to 360 after the next move, which zooms
        // in.
        touch(MotionEvent.ACTION_MOVE, 60f, 340f)
        touch(MotionEvent.ACTION_MOVE, 20f, 380f)
        assertTrue(scale() > fitted)
        // Setting even the same drawable again must reset the zoom back to fitting the image.
        photo.setImageDrawable(image)
        assertEquals(ImageView.ScaleType.FIT_CENTER, photo.scaleType)
    }
}
