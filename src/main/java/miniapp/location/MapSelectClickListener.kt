/*
 * Returns the map camera's current centre to the caller as latitude and longitude extras on the
 * activity's own intent, with RESULT_OK, and then finishes; googleMap must be set when clicked.
 */
package miniapp.location

import android.app.Activity
import android.view.View
import com.garmevia.ui.map.GarmeviaMapActivity

class MapSelectClickListener(private val activity: GarmeviaMapActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.intent.putExtra("latitude", activity.googleMap!!.cameraPosition.target.latitude)
        activity.intent.putExtra("longitude", activity.googleMap!!.cameraPosition.target.longitude)
        activity.setResult(Activity.RESULT_OK, activity.intent)
        activity.finish()
    }
}
