/*
 * GlideWrapperBuilder gathers options through its setters and applies them in load, which builds
 * one bitmap request from source and starts it into the ImageView. Placeholders take effect only
 * when they are resource ids or drawables. The scale type and the dp corner radius become bitmap
 * transformations, applied in that order. The cache enum maps one to one onto Glide's disk-cache
 * strategies. A listener, when set, is only told the outcome; Glide still puts the bitmap or the
 * error drawable into the view itself.
 */
package com.drarobex.quiz.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import android.graphics.Bitmap

/**
 * Loads an image (URL, file, resource id, bitmap…) into an ImageView through Glide, with an
 * optional placeholder, error image, scale type, rounded corners, disk-cache strategy and a
 * listener told when the load ends.
 */
class GlideWrapper {

    /**
     * Each value maps to one Glide bitmap transformation in toTransformation.
     */
    enum class ScaleType {
        FIT_CENTER, CENTER_CROP, CIRCLE_CROP, CENTER_INSIDE
    }

    enum class CacheStrategy {
        ALL, NONE, DATA, RESOURCE, AUTOMATIC
    }

    /**
     * onSuccess receives the loaded Bitmap typed as Any; onFailure is given no cause.
     */
    interface OnGlideLoadingFinishedListener {
        fun onSuccess(resource: Any)
        fun onFailure()
    }

    class GlideWrapperBuilder(
        private val source: Any?,
        private val imageView: ImageView,
        private val context: Context
    ) {
        /**
         * Both placeholder fields are typed Any so that either a resource id or a Drawable can be
         * given; load ignores any other type.
         */
        private var placeholder: Any? = null
        private var errorPlaceholder: Any? = null
        /**
         * A radius of 0 means no rounding transformation is added.
         */
        private var cornerRadius = 0
        /**
         * When null, no scale transformation is added.
         */
        private var scaleType: ScaleType? = null
        /**
         * When null, Glide's default disk-cache strategy stays in effect.
         */
        private var cacheStrategy: CacheStrategy? = null
        private var listener: OnGlideLoadingFinishedListener? = null

        fun setPlaceholder(resource: Any?) {
            placeholder = resource
        }

        fun setErrorPlaceholder(resource: Any?) {
            errorPlaceholder = resource
        }

        /** Radius in dp. */
        fun setCornerRadius(radius: Int) {
            cornerRadius = radius
        }

        fun setScaleType(type: ScaleType?) {
            scaleType = type
        }

        fun setCacheStrategy(strategy: CacheStrategy?) {
            cacheStrategy = strategy
        }

        fun setOnLoadingFinishedListener(loadingFinishedListener: OnGlideLoadingFinishedListener?) {
            listener = loadingFinishedListener
        }

        fun load() {
            // asBitmap makes the request, and the listener below, deal in Bitmap, so an animated
            // GIF loads as a still frame.
            var request = Glide.with(context).asBitmap().load(source)
            // A placeholder of any other type, including null, matches no branch and adds nothing.
            when (val p = placeholder) {
                is Int -> request = request.placeholder(p)
                is Drawable -> request = request.placeholder(p)
            }
            when (val e = errorPlaceholder) {
                is Int -> request = request.error(e)
                is Drawable -> request = request.error(e)
            }
            cacheStrategy?.let { request = request.diskCacheStrategy(toDiskCacheStrategy(it)) }
            val transformations = ArrayList<Transformation<Bitmap>>()
            scaleType?.let { transformations.add(toTransformation(it)) }
            // The radius is scaled by screen density: 8 dp at density 2.75 gives 22 px.
            if (cornerRadius != 0) {
                val px = (cornerRadius * context.resources.displayMetrics.density).toInt()
                transformations.add(RoundedCorners(px))
            }
            if (transformations.isNotEmpty()) {
                // Transformations run in list order, scale before rounding, so the corners are cut
                // on the already scaled bitmap. Once a transformation is set, Glide stops adding
                // its own one based on the ImageView's scaleType.
                request = request.transform(*transformations.toTypedArray())
            }
            listener?.let { l ->
                request = request.listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean
                    ): Boolean {
                        l.onFailure()
                        // Returning false lets Glide go on to show the error drawable in the view.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap, model: Any?, target: Target<Bitmap>?,
                        dataSource: DataSource?, isFirstResource: Boolean
                    ): Boolean {
                        l.onSuccess(resource)
                        // Returning false lets Glide set the bitmap on the ImageView as usual.
                        return false
                    }
                })
            }
            // into also cancels any earlier request still pending on the same ImageView.
            request.into(imageView)
        }

        private fun toTransformation(type: ScaleType): Transformation<Bitmap> = when (type) {
            ScaleType.FIT_CENTER -> FitCenter()
            ScaleType.CENTER_CROP -> CenterCrop()
            ScaleType.CIRCLE_CROP -> CircleCrop()
            ScaleType.CENTER_INSIDE -> CenterInside()
        }

        private fun toDiskCacheStrategy(strategy: CacheStrategy): DiskCacheStrategy = when (strategy) {
            CacheStrategy.ALL -> DiskCacheStrategy.ALL
            CacheStrategy.NONE -> DiskCacheStrategy.NONE
            CacheStrategy.DATA -> DiskCacheStrategy.DATA
            CacheStrategy.RESOURCE -> DiskCacheStrategy.RESOURCE
            CacheStrategy.AUTOMATIC -> DiskCacheStrategy.AUTOMATIC
        }
    }
}
