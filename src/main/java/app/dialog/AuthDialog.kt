/*
 * Shows an authorization prompt as a full-screen bottom sheet with an optional rounded logo loaded
 * by Picasso, the event's message and, when the event lists fields, a header line followed by
 * those fields. Both listener properties are read only inside onCreate, so they must be assigned
 * before the dialog is first shown; assigning them later does not reach the views. Each listener
 * is wrapped in CallbackClickListener and receives the clicked view.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.bridge.payload.AuthEvent
import app.permission.RoundedCornersTransform
import com.garmevia.garmevia.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

internal class AuthDialog(
    val logoUrl: String,
    val authEvent: AuthEvent,
    context: Context
) : BottomSheetDialog(context, R.style.Garmevia_BottomSheetDialog) {

    private var dismissView: View? = null
    private var okView: View? = null

    var dismissListener: ((View) -> Unit)? = null
    var okListener: ((View) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.garmevia_base_dialog)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val message = findViewById<TextView>(R.id.message)
        val fields = findViewById<TextView>(R.id.fields)
        val logoView = findViewById<ImageView>(R.id.logo)
        // A blank URL skips loading, and the ImageView keeps whatever the layout gives it.
        if (logoUrl.isNotBlank()) {
            val transforms = RoundedCornersTransform(
                context.resources.getDimensionPixelSize(R.dimen.garmevia_logo_corner),
                0
            )
            Picasso.get().load(logoUrl).transform(transforms).into(logoView)
        }
        message?.text = authEvent.message
        val authFields = this.authEvent.fields
        // Null fields hide the text view, but an empty list still shows the header followed by an
        // empty second line, because joinToString of no items yields an empty string.
        if (authFields == null) {
            fields?.visibility = View.GONE
        } else {
            fields?.visibility = View.VISIBLE
            fields?.text = context.getString(R.string.garmevia_auth_required_fields_text) + "\n" + authFields.joinToString(", ")
        }
        dismissView = findViewById(R.id.dismiss_view)
        // With no listener set, the let yields null and the view gets no click handler. Clicks
        // here never close the dialog themselves, so the callback must dismiss it if needed.
        dismissView?.setOnClickListener(dismissListener?.let { CallbackClickListener(it) })
        okView = findViewById(R.id.ok)
        okView?.setOnClickListener(okListener?.let { CallbackClickListener(it) })
    }

}
