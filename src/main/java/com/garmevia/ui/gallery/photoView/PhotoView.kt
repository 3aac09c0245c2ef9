package com.garmevia.ui.gallery.photoView

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * An image view zoomed by pinching: the fitted image matrix is scaled around the fingers.
 */
class PhotoView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val matrix = Matrix(imageMatrix)
            matrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            scaleType = ScaleType.MATRIX
            imageMatrix = matrix
            return true
        }
    })

    /** A new image (a recycled page) starts fitted again. */
    override fun setImageDrawable(drawable: Drawable?) {
        scaleType = ScaleType.FIT_CENTER
        super.setImageDrawable(drawable)
    }

    /** Two fingers keep the pager from taking the gesture as a swipe. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.pointerCount > 1) parent.requestDisallowInterceptTouchEvent(true)
        return scaleDetector.onTouchEvent(event)
    }
}
