/*
 * Asks the user about a camera or location permission for miniapp in a full-screen bottom sheet.
 * It shows the rounded logo and a message with miniapp's name filled into a string chosen per
 * permission. Each way out, whether the dismiss view, the ok button, or a cancel by back press or
 * outside touch, first calls the matching optional listener and then closes the dialog. Listeners
 * are looked up at click time, so they may be set or changed after onCreate has run.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.permission.RoundedCornersTransform
import app.settings.model.AppSettingsInfo
import com.garmevia.garmevia.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

internal class PermissionDialog(
    context: Context,
    private val miniapp: AppSettingsInfo,
    private val permission: PermissionType
) : BottomSheetDialog(context, R.style.Garmevia_BottomSheetDialog) {

    private var dismissView: View? = null
    private var okView: View? = null

    var dismissListener: (() -> Unit)? = null
    var okListener: (() -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.garmevia_base_dialog)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val message = findViewById<TextView>(R.id.message)
        val logo = findViewById<ImageView>(R.id.logo)
        // A blank logoUrl skips the Picasso load and leaves the layout's image in place.
        if (miniapp.logoUrl.isNotBlank()) {
            val transforms = RoundedCornersTransform(
                context.resources.getDimensionPixelSize(R.dimen.garmevia_logo_corner),
                0
            )
            Picasso.get().load(miniapp.logoUrl).transform(transforms).into(logo)
        }
        // The when covers each PermissionType, so adding a constant requires a new message here.
        // format fills miniapp.name into the string's placeholder.
        message?.text = when (permission) {
            PermissionType.CAMERA -> context.getString(R.string.garmevia_sdk_permission_camera_text).format(miniapp.name)
            PermissionType.LOCATION -> context.getString(R.string.garmevia_sdk_permission_location_text).format(miniapp.name)
        }
        dismissView = findViewById(R.id.dismiss_view)
        dismissView?.setOnClickListener {
            dismissListener?.invoke()
            dismiss()
        }
        okView = findViewById(R.id.ok)
        okView?.setOnClickListener {
            okListener?.invoke()
            dismiss()
        }
        // A cancel counts as a decline, so dismissListener runs. Calling dismiss() does not fire
        // the cancel listener again, so the callback runs once.
        setOnCancelListener {
            dismissListener?.invoke()
            dismiss()
        }
    }
}
