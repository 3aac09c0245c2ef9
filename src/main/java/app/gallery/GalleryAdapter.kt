/*
 * Binds a list of image URLs to pages, each loading its image into a PhotoView with Picasso. A
 * page shows a progress bar while loading and a retry button on failure. onLoadSuccess runs after
 * every successful load, so it may fire once per page and again when a page is rebound or retried.
 */
package app.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.garmevia.garmevia.R
import com.garmevia.ui.gallery.photoView.PhotoView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

internal class GalleryAdapter(
    private val items: List<String>,
    private val onLoadSuccess: () -> Unit
) : RecyclerView.Adapter<GalleryAdapter.ImageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.garmevia_item_gallery_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.loadImage(items[position])
    }

    inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val photoView: PhotoView = view.findViewById(R.id.photo_view)
        private val progressBar: ProgressBar = view.findViewById(R.id.progressbar)
        private val retryButton: Button = view.findViewById(R.id.retry_btn)

        /**
         * Resets the progress bar and hides retry first, because a recycled holder may still show
         * the previous item's state.
         */
        fun loadImage(url: String) {
            progressBar.visibility = View.VISIBLE
            retryButton.visibility = View.GONE
            // For a blank URL nothing is loaded and the progress bar stays visible.
            if (url.isNotBlank()) {
                Picasso.get().load(url).into(photoView, object : Callback {
                    override fun onSuccess() {
                        progressBar.visibility = View.GONE
                        onLoadSuccess()
                    }
                    override fun onError(e: Exception?) {
                        progressBar.visibility = View.GONE
                        retryButton.visibility = View.VISIBLE
                        // Retry calls this method again with the same URL, which restarts the
                        // whole show-progress, load, success-or-error cycle.
                        retryButton.setOnClickListener {
                            loadImage(url)
                        }
                    }
                })
            }
        }
    }
}
