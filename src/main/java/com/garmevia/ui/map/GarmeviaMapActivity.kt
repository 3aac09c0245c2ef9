/*
 * Hosts a Google map that either picks or shows a location. The MapView is created in onCreate and
 * receives every lifecycle call from the screen. The map itself arrives asynchronously, and only
 * then is googleMap set and either the device location requested or the given point shown.
 * Permission results and activity results are forwarded to the requester and the result handler.
 * The companion's functions give other classes access to private members.
 */
package com.garmevia.ui.map

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.bridge.payload.LocationParams
import app.permission.ActivityResultHandler
import app.permission.PermissionRequester
import com.garmevia.garmevia.R
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import miniapp.location.GpsLocationCheck
import miniapp.location.MapSelectClickListener
import miniapp.location.PermissionDeniedAction

/**
 * The map screen. With no extra the user chooses a point: the map starts at the device's location and
 * the select button returns the map's centre. With the "location" extra it shows that point.
 */
class GarmeviaMapActivity : FragmentActivity() {

    /**
     * These are lazy, so each is created on first use, after the activity is attached and its
     * system services exist.
     */
    val locationManager: LocationManager by lazy { getSystemService(LOCATION_SERVICE) as LocationManager }
    /**
     * This stays null until getMapAsync delivers the map, and moveToLocation asserts that it is
     * set.
     */
    var googleMap: GoogleMap? = null
    val activityResultHandler: ActivityResultHandler by lazy { ActivityResultHandler(this) }
    private val permissionRequester: PermissionRequester by lazy { PermissionRequester(this) }
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(this)
    }
    /**
     * The lookup is lazy because the view exists only after setContentView in onCreate.
     */
    private val mapView: MapView by lazy { findViewById(R.id.map_view) }
    /** The fresh-location request still waiting for a fix; it ends with the screen. */
    var locationCallback: LocationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity_map)
        val selectButton = findViewById<View>(R.id.select_button)
        selectButton.setOnClickListener(MapSelectClickListener(this))
        // The MapView must receive onCreate with the saved state before getMapAsync.
        // onSaveInstanceState hands its state back.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync { map ->
            googleMap = map
            // A LocationParams extra switches the screen into showing mode. Without it, the user
            // picks a point.
            val location = intent.getSerializableExtra("location") as LocationParams?
            if (location == null) {
                // Permission is requested only here, inside the map callback, so the location path
                // that moves the camera finds googleMap set.
                requestLocation(this)
            } else {
                // Showing mode has nothing to select, so the button is removed.
                selectButton.visibility = View.GONE
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), ZOOM))
                // The point is shown: the page is told it was opened
                setResult(RESULT_OK)
            }
        }
    }

    // The MapView lives with this screen: it gets each lifecycle call.
    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        // The map is paused before the activity's own pause, the reverse of the start order.
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // A pending fresh-location request is removed first, so its updates stop before the map is
        // destroyed.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        mapView.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * Permission answers are passed on to the requester that asked for them.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultHandler.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * One zoom level serves both the shown point and the device's location.
         */
        private const val ZOOM = 15f

        /**
         * Gives code outside the screen the private fused client, which is created on the first
         * call.
         */
        fun getFusedLocationClient(activity: GarmeviaMapActivity) = activity.fusedLocationClient

        /** Granted: centre on the device; refused for good: offer app settings; refused: the map stays as it is. */
        fun requestLocation(activity: GarmeviaMapActivity) {
            // GpsLocationCheck gets animateCamera and showMyLocation set, so a granted request
            // ends with an animated move and the location layer turned on.
            activity.permissionRequester.requestLocationPermission(
                GpsLocationCheck(activity, animateCamera = true, showMyLocation = true),
                {},
                PermissionDeniedAction(activity)
            )
        }

        fun moveToLocation(activity: GarmeviaMapActivity, location: Location, animateCamera: Boolean, showMyLocation: Boolean) {
            // This throws if the map is not ready. requestLocation is started from the getMapAsync
            // callback, so its path finds the map set.
            val map = activity.googleMap!!
            val update = CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), ZOOM)
            // A found location glides there, while moveCamera jumps at once, as onCreate does for
            // a shown point.
            if (animateCamera) map.animateCamera(update) else map.moveCamera(update)
            // Enabling the my-location layer requires granted location permission, otherwise the
            // Maps SDK throws a SecurityException.
            map.setMyLocationEnabled(showMyLocation)
        }
    }
}
