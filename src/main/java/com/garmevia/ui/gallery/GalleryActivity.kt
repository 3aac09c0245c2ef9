package com.garmevia.ui.gallery

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import app.gallery.GalleryAdapter
import com.garmevia.garmevia.R

/**
 * Pages through the "images" URLs; the result is RESULT_OK once an image has loaded.
 */
class GalleryActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity_gallery)
        val images = intent.getStringArrayListExtra("images")!!
        findViewById<ViewPager2>(R.id.pager).adapter = GalleryAdapter(images) { setResult(Activity.RESULT_OK) }
    }
}
